/*
 * Ends the current call through CallHandler.handleEndCall, then writes a log line and sends a
 * "reject_the_phone" statistics event.
 */
package com.renrafen.callerlive.phone.command;

import android.content.Context;

import com.renrafen.callerlive.callservice.CallHandler;
import com.renrafen.callerlive.phone.interfaces.IAmberActionCommand;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.lib.statistical.StatisticalManager;

public class AmberRejectCommand implements IAmberActionCommand{
	private String TAG = AmberRejectCommand.class.getSimpleName();
	private Context mContext;
	public AmberRejectCommand(Context context){
		mContext = context;
	}
	public void onExecute() {
		// The application context, not the stored one, is passed here, with null as the second
		// argument. The log and the event follow only if this call returns normally.
		CallHandler.handleEndCall(mContext.getApplicationContext(), null);
		LogUtil.e("cnc", "2");
		StatisticalManager.getInstance().sendAllEvent(mContext, "reject_the_phone");
	}

}
