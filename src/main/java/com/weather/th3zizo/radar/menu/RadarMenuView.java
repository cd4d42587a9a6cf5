/*
 * Builds the layer menu in code: one fixed-height row per RadarUrlBuilder layer, with the layer
 * saved at build time highlighted.
 */
package com.weather.th3zizo.radar.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.th3zizo.database.PreferenceHelper;
import com.weather.th3zizo.models.radar.RadarType;
import com.weather.th3zizo.radar.RadarListener;
import com.weather.th3zizo.utils.radar.RadarUrlBuilder;

/**
 * The radar layers, one row each, the chosen one marked; a tap keeps the choice and hands it to
 * the screen.
 */
public class RadarMenuView extends LinearLayout {

    public RadarMenuView(Context context, RadarListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#EE263238"));
        String current = PreferenceHelper.getRadarType(context);
        // 48 dp converted to pixels: at density 2.0 rows are 96 px high, with 32 px side padding
        // (height / 3).
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        for (RadarType type : RadarUrlBuilder.getRadarTypes(context)) {
            TextView row = new TextView(context);
            row.setText(type.title);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(height / 3, 0, height / 3, 0);
            // Colours are set only here. A tap does not recolour the rows, so only a newly built
            // menu shows the new choice.
            row.setTextColor(type.type.equals(current) ? Color.parseColor("#FFD54F") : Color.WHITE);
            row.setOnClickListener(view -> {
                // Saves before notifying, so a listener that reloads reads the new layer from
                // PreferenceHelper.
                PreferenceHelper.saveRadarType(context, type.type);
                listener.onRadarTypeSelected(type);
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }
}
