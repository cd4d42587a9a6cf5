/*
 * Shows a list of BarChartItem values as daily chart rows in a RecyclerView. Each row gets min and
 * max temperature labels and a bar whose height is scaled by the item's progress. ChartViewHolder
 * caches a row's three views when it is inflated, and bindChartItem fills them from the item at
 * that position. The list is held by reference, and its size gives the row count.
 */
package com.weather.th3zizo.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.th3zizo.R;
import com.weather.th3zizo.models.BarChartItem;

import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BarChartItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChartViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChartItem((ChartViewHolder) holder, position);
    }

    public ChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    public ChartViewHolder createChartViewHolder(ViewGroup parent, int viewType) {
        return new ChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
    }

    /**
     * Each label is a space plus the value, gets a superscript mark on API 21 and later, and is
     * then trimmed, so the leading space never shows: a min of 12 becomes "12ᵒ", or "12" on older
     * devices.
     */
    public void bindChartItem(ChartViewHolder holder, int position) {
        StringBuilder temperatureMin = new StringBuilder();
        StringBuilder temperatureMax = new StringBuilder();
        temperatureMin.append(" ").append(items.get(position).min);
        temperatureMax.append(" ").append(items.get(position).max);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            temperatureMin.append("ᵒ");
            temperatureMax.append("ᵒ");
        }
        holder.tempMinText.setText(temperatureMin.toString().trim());
        holder.tempMaxText.setText(temperatureMax.toString().trim());
        updateBarHeight(holder.chartIcon, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void updateBarHeight(View chartIcon, BarChartItem item) {
        try {
            // The cast expects the icon to sit in a LinearLayout. If it does not, the exception is
            // caught and logged.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chartIcon.getLayoutParams();
            // Division happens first, in integers. If 165dp is 330 px, progressMax is 10 and
            // progress is 4, the height is 33 * 4 = 132 px. A progressMax of 0 throws, the
            // exception is logged, and the height stays as it was.
            lp.height = (UtilsLib.convertDPtoPixel(context, 165) / item.progressMax) * item.progress;
            chartIcon.setLayoutParams(lp);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public TextView tempMaxText, tempMinText;
        public ImageView chartIcon;


        public ChartViewHolder(View view) {
            super(view);
            tempMaxText = (TextView) view.findViewById(R.id.tv_temp_max);
            tempMinText = (TextView) view.findViewById(R.id.tv_temp_min);
            chartIcon = (ImageView) view.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
