/*
 * Keeps the current sort option in `LiveData` so views can observe changes to it. Lists are sorted
 * in place with whichever comparator the subclass returns for that option.
 */
package com.soldebex.pdf.dialog.sort;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseSortViewModel<T> extends ViewModel {

    protected final MutableLiveData<SortOption> sortOption;

    public BaseSortViewModel(SortOption sortOption) {
        this.sortOption = new MutableLiveData<>();
        // `LiveData.setValue` must run on the main thread, so this constructor and `setSortOption`
        // have the same requirement.
        this.sortOption.setValue(sortOption);
    }

    public void observe(LifecycleOwner owner, Observer<SortOption> observer) {
        sortOption.observe(owner, observer);
    }

    public void setSortOption(SortOption sortOption) {
        this.sortOption.setValue(sortOption);
    }

    public void sort(List<T> list) {
        // `Collections.sort` is stable and sorts in place, so the list must be modifiable.
        Collections.sort(list, getComparator());
    }

    public abstract Comparator<T> getComparator();
}
