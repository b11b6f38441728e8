/*
 * Holds three static Boolean LiveData flags that every caller shares because the fields are
 * static; the single instance comes from the static field, and getFlagLiveData returns the first
 * flag.
 */
package com.drasavik.vidtubeapp.flat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class ViewModleMain extends ViewModel {
    public final static ViewModleMain instance = new ViewModleMain();

    public static MutableLiveData<Boolean> flagLiveData = new MutableLiveData<>();
    public static MutableLiveData<Boolean> secondFlagLiveData = new MutableLiveData<>();
    public static MutableLiveData<Boolean> thirdFlagLiveData = new MutableLiveData<>();

    private ViewModleMain() {

    }

    public final MutableLiveData<Boolean> getFlagLiveData() {
        return flagLiveData;
    }

}
