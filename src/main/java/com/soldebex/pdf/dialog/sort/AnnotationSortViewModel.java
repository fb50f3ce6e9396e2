/*
 * Sorts annotation list items either by date or by vertical position on the page. The choice
 * follows the sort option held in the base class's `LiveData`. Two fixed comparators delegate to
 * the static compare methods, and `getComparator` picks one each time it is called.
 */
package com.soldebex.pdf.dialog.sort;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.soldebex.pdf.controls.annotlist.ConsumerAdapter;
import com.soldebex.pdf.utils.AnnotUtils;

import java.util.Comparator;

public class AnnotationSortViewModel extends BaseSortViewModel<ConsumerAdapter> {

    /**
     * Lets a `ViewModelProvider` create the view model with an initial sort option. It rejects
     * requests for any class that this view model can't be assigned to.
     */
    public static class Factory implements ViewModelProvider.Factory {

        private SortOption sortOption;

        public Factory(SortOption sortOption) {
            this.sortOption = sortOption;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            if (modelClass.isAssignableFrom(AnnotationSortViewModel.class)) {
                return (T) new AnnotationSortViewModel(sortOption);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }

    /**
     * Orders items by y position, from higher to lower.
     */
    protected final Comparator<ConsumerAdapter> dateComparator = new Comparator<ConsumerAdapter>() {
        @Override
        public int compare(ConsumerAdapter first, ConsumerAdapter second) {
            return compareDate(first, second);
        }
    };

    /**
     * Orders items by the date that `AnnotUtils.compareDates` compares.
     */
    protected final Comparator<ConsumerAdapter> pageComparator = new Comparator<ConsumerAdapter>() {
        @Override
        public int compare(ConsumerAdapter first, ConsumerAdapter second) {
            return comparePage(first, second);
        }
    };

    public AnnotationSortViewModel(SortOption sortOption) {
        super(sortOption);
    }

    public static int comparePage(ConsumerAdapter first, ConsumerAdapter second) {
        return AnnotUtils.compareDates(first.getDate(), second.getDate());
    }

    public static int compareDate(ConsumerAdapter first, ConsumerAdapter second) {
        // The arguments are swapped, so the order is descending. An item at y 700 sorts before one
        // at y 100.
        return Double.compare(second.getYPosition(), first.getYPosition());
    }

    @Override
    public Comparator<ConsumerAdapter> getComparator() {
        // The option is read on every call, so a `setSortOption` call takes effect at the next
        // sort.
        SortOption sortOption = this.sortOption.getValue();
        // A missing option, or one that is not a `SortMode`, falls back to date order.
        if (sortOption == null || !(sortOption instanceof SortMode)) {
            return pageComparator;
        }
        switch ((SortMode) sortOption) {
            case DATE_ASCENDING:
                return pageComparator;
            case POSITION_ASCENDING:
                return dateComparator;
            default:
                return pageComparator;
        }
    }
}
