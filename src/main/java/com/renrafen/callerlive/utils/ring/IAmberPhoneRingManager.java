/*
 * Contract for quieting system ring sound during a call and putting it back; getApplicationContext
 * comes from IApplicationContext.
 */
package com.renrafen.callerlive.utils.ring;

import com.renrafen.callerlive.utils.IApplicationContext;

public interface IAmberPhoneRingManager extends IApplicationContext{

    void setStreamRing(String phoneNumber);

    void restoreStreamRing();


}
