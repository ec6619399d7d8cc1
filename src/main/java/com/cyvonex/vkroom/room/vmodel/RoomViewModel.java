/*
 * Holds no state of its own: an AndroidViewModel whose constructor only passes the Application to
 * its superclass.
 */
package com.cyvonex.vkroom.room.vmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

public class RoomViewModel extends AndroidViewModel {

    public RoomViewModel(@NonNull Application application) {
        super(application);
    }


}
