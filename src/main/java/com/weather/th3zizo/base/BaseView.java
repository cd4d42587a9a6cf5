/*
 * MVP view contract for showing and hiding a loading state.
 */
package com.weather.th3zizo.base;

public interface BaseView extends MvpView {
    void showLoading();

    void hideLoading();
}
