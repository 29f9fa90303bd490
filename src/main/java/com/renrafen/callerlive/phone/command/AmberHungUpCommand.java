/*
 * Command whose execution passes its stored Context to CallHandler.handleOffHookCall; unlike the
 * answer and reject commands, it sends no statistics event.
 */
package com.renrafen.callerlive.phone.command;

import android.content.Context;

import com.renrafen.callerlive.callservice.CallHandler;
import com.renrafen.callerlive.phone.interfaces.IAmberActionCommand;

public class AmberHungUpCommand implements IAmberActionCommand{
    private String TAG = AmberHungUpCommand.class.getSimpleName();
    private Context mContext;

    public AmberHungUpCommand(Context context){
        mContext = context;
    }

    public void onExecute() {
        CallHandler.handleOffHookCall(mContext);
    }

}
