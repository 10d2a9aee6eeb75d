/*
 * Keeps its own copy of the items shown by an InfoBoxView and tells registered observers when they
 * change. For each item, the view calls getItemViewType, onCreateViewHolder and onBindViewHolder
 * in that order. setData only replaces the list, and observers learn of it only when
 * notifyDataSetChanged is called.
 */
package com.velsazo.mijnstucommapp.views.infobox.data;

import android.view.ViewGroup;

import com.velsazo.mijnstucommapp.views.infobox.viewholders.InfoBoxItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class InfoBoxAdapter<T> {

    /**
     * A plain list, so registering the same observer twice makes it notified twice.
     */
    private List<DataObserver> observers = new ArrayList<>();
    public List<T> models = new ArrayList<>();

    /**
     * Copies the given items, so later changes to the caller's list do not affect this adapter.
     */
    public InfoBoxAdapter(List<T> models) {
        this.models.addAll(models);
    }

    public void setData(List<T> moreModels) {
        this.models.clear();
        this.models.addAll(moreModels);
    }

    public int getItemCount() {
        return models.size();
    }

    public T getItem(int position) {
        return models.get(position);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<T> getData() { return models; }

    public void registerObserver(DataObserver observer) {
        observers.add(observer);
    }

    public void unregisterObserver(DataObserver observer) {

        observers.remove(observer);
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    public boolean isObserver(DataObserver observer) {
        return observers.contains(observer);
    }

    /**
     * Passes the internal list itself to each observer in registration order.
     */
    public void notifyDataSetChanged() {
        for (DataObserver observer : observers) {
            observer.onDataSetChanged(models);
        }
    }

    public abstract InfoBoxItemViewHolder<T> onCreateViewHolder(final ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(final InfoBoxItemViewHolder<T> holder, int position);

    /**
     * Every position gets type 0 unless a subclass overrides this.
     */
    public int getItemViewType(int position) {return 0;}

    public interface DataObserver<T> {
        void onDataSetChanged(List<T> items);
    }

}
