/*
 * Carries an integer type over EventBus; 1 signals a successful profile save.
 */
package com.mx.torvazo.infoperfect;

public class UpdateMyInfoEvent  {

	private int type;
	
	public UpdateMyInfoEvent(int type)
	{
		this.type=type;
	}
	
	public int getType()
	{
		return type;
	}
}
