/*
 * Process-wide stack whose single instance is created lazily through a holder class. Callers push,
 * peek and pop items on it. It is returned raw-typed, so each caller picks T.
 */
package com.renrafen.callerlive.phone.stack;

import java.util.Stack;

public class AmberViewStack <T>{

    private Stack<T> dispatches = new Stack<>();



    private AmberViewStack(){

    }
    private static class Holder{
        private static AmberViewStack INSTANCE = new AmberViewStack();
    }

    @SuppressWarnings(value = "unchecked")
    public static AmberViewStack get(){
        return Holder.INSTANCE;
    }

    public void push(T t){
        dispatches.push(t);
    }

    public T peek(){
       if(dispatches != null){
           // Throws EmptyStackException when nothing has been pushed.
           return dispatches.peek();
       }
       return null;
    }

    public void pop(){
       if(dispatches != null){
           dispatches.pop();
       }
    }



}
