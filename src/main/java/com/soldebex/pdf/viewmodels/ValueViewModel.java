package com.soldebex.pdf.viewmodels;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.soldebex.pdf.utils.Event;

/**
 * ValueViewModel is a base class that can exposes <code>LiveData</code>
 *
 * @param <T> the type of the value in <code>LiveData</code>
 */
public abstract class ValueViewModel<T> extends ViewModel {

    /**
     * Holds the one-shot wrapper made when a value is consumed. It is kept apart from valueData so
     * the consumed value can be seen once without being handed out again.
     */
    private final MutableLiveData<Event<T>> eventData;
    private MutableLiveData<T> valueData;

    /**
     * Initializes both the value and the event data with <code>null</code>
     */
    public ValueViewModel() {
        eventData = new MutableLiveData<>();
        valueData = new MutableLiveData<>();
        eventData.setValue(null);
        valueData.setValue(null);
    }

    /**
     * Consumes a value by firing an event for observers, and sets the value to <code>null</code>
     * so that observers of <code>valueData</code> cannot get the value again.
     */
    public void consumeValue() {
        // The value is read before it is cleared. If it is null, the event is null instead of an
        // Event wrapping null, so observers can check for null to tell that nothing was consumed.
        eventData.setValue(valueData.getValue() == null ? null : new Event<>(valueData.getValue()));
        valueData.setValue(null);
    }

    /**
     * This is used to observed by the view. The observer should be able to subscribe and
     * unsubscribe correctly depending on the lifecycle of the view.
     *
     * @param owner    the lifecycle owner of the observing view
     * @param observer callback for changes to the data
     */
    public void observeValue(final LifecycleOwner owner, Observer<T> observer) {
        valueData.observe(owner, observer);
    }

    public void observeEvent(final LifecycleOwner owner, Observer<Event<T>> observer) {
        eventData.observe(owner, observer);
    }

    /**
     * Sets the value for <code>LiveData<T></code>
     *
     * @param value The new value for <code>LiveData<T></code>
     */
    public void setValue(T value) {
        valueData.setValue(value);
    }
}
