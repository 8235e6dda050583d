/*
 * Callback through which an implementer receives an integer type code.
 */
package com.campus.conmon;


public interface AddTaskInterface {

    public abstract void sendRelut(int mtype);
	
}
