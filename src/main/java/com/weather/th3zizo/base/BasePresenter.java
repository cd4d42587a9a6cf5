/*
 * Holds one attached view; getView returns null before attachView and after detachView.
 */
package com.weather.th3zizo.base;

public abstract class BasePresenter<V extends MvpView> {

    private V view;


    public void attachView( V view )
    {
        this.view = view;
    }
    public void detachView( )
    {
        view = null;
    }

    public V getView( )
    {
        return view;
    }
}
