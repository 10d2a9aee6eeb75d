/*
 * Contract for holders that fill their views from one item of type T.
 */
package com.velsazo.framework.news;

public interface SCFViewHolder<T> {

  void onBind(T item);
}
