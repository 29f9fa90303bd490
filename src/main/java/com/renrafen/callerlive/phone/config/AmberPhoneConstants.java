/*
 * String keys naming the answer, reject and hang-up call commands; each value is spelled exactly
 * like its constant name.
 */
package com.renrafen.callerlive.phone.config;

public class AmberPhoneConstants {

	/**
	 * Names of the three call actions: answer, reject, and hang up once the call is live.
	 */
	public interface AmberPhoneDelegateCommand{
		/*answer action*/
		String AMBER_ANSWER_PHONE = "AMBER_ANSWER_PHONE";
		/*reject action*/
		String AMBER_REJECT_PHONE = "AMBER_REJECT_PHONE";
		/*hung up action*/
		String AMBER_HUNG_UP_PHONE = "AMBER_HUNG_UP_PHONE";
	}
	
}
