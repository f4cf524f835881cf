/*
 * Generic presenter contract: attach a view of type V, start, stop.
 */
package com.telrivik.android.base;

public interface Presenter<V>  {

    void attachView(V view);

    void start();

    void stop();

}
