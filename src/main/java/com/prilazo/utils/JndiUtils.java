package com.prilazo.utils;

import com.prilazo.common.BaseDataDictionary;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;
import javax.rmi.PortableRemoteObject;

/**
 * Static helpers that bind and look up objects through a JNDI InitialContext. Each call opens a
 * new context and closes it again.
 */
public class JndiUtils
{
    /**
     *    Create and return a JNDI context using the default settings.
     *    
     *    @returns    Context     The new context
     *
     *    @exception NamingException
     *    If the context cannot be created
     */        
    public static Context getContext() throws NamingException
    {
        return getContext(BaseDataDictionary.DEFAULT_INITIALCONTEXT);
    }


    /**
     *    Create and return a JNDI context.
     *    
     *    @returns    Context     The new context
     *
     *    @exception NamingException
     *    If the context cannot be created
     */        
    public static Context getContext(String context) throws NamingException
    {
        Hashtable    env               = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, context);
        return new InitialContext(env);
    }
 
    /**
     *    Bind an object in the registry under the given name, replacing any object already bound to it.
     *
     *    @param  data    <CODE>Object</CODE> object you want to attach to your container.
     *    @param  name    <CODE>String</CODE> the unique name for your attached object.
     *
     *    @exception  NameAlreadyBoundException if the name is already attached to an object.
     *    @exception  InvalidAttributesException if the object does not support attributes.
     *    @exception  NamingException if an exception occurs trying to attach your object. 
     *
     */
    public static void attachObject(Object data, String name) throws NameAlreadyBoundException, InvalidAttributesException, NamingException
    {
        Context context = JndiUtils.getContext();

        // rebind replaces any existing binding, so the same name can be attached again without
        // raising NameAlreadyBoundException.
        try {
            context.rebind(name, data);
        } finally {
            context.close();
        }
    }
 
 
    /**                                                      
     *    Return an object based on it's registry       <CODE>String</CODE> name.
     *
     *    @param  name    <CODE>String</CODE> the unique name for your attached object.
     *    @param  cast    <CODE>Class</CODE> containing class data for the required return object. 
     *
     *    @return <CODE>Object</CODE>  the attached object.
     *
     *    @exception  NamingException if an exception occurs trying to look up your object. 
     *
     */                                            
    public static Object getObject(String name, Class cast) throws NamingException
    {
        Context context = JndiUtils.getContext();

        // narrow is used rather than a plain cast because RMI-IIOP stubs need it. It throws
        // ClassCastException if the looked-up object cannot be converted to cast.
        try {
            return PortableRemoteObject.narrow(context.lookup(name), cast);
        } finally {
            context.close();
        }
    }
}
