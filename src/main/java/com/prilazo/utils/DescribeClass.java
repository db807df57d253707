package com.prilazo.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Dumps the public method interface of a class to console.
 *
 * Usage:CLASSPATH=... java com.prilazo.utils.DescribeClass <aClass>
 */
  class DescribeClass {

	public static void main(String args[]) {
      if (args.length != 1) {
        System.out.println("Usage: java com.prilazo.utils.DescribeClass <class>\n"
                          +"  <class> - full class name\n\n");
        System.exit(1);
      }

      DescribeClass descIt = new DescribeClass();
      descIt.describeClass(args[0]);
      System.exit(0);
    }

    private DescribeClass() {
    }

    /**
     * displays the details of the passed class
     * @param theClass The name of the class to be described, including
     * packages.
     */
    public void describeClass(String theClass) {
      //  Shorten the class name
      if (theClass.endsWith(".class")) {
        theClass = theClass.substring(0, theClass.length()-6);
      }

      //  Get the package name
      String packageName = "";
      if (theClass.lastIndexOf(".")!= -1) {
        packageName =
          theClass.substring(0, theClass.lastIndexOf("."));
      }

      System.out.println("\n" + theClass+"\n" + packageName);

      try {
        Class clazz =
          Class.forName(theClass);

        Method[] methods = clazz.getMethods();

        for (int i = 0; i < methods.length; ++i) {
          System.out.print(describeMethod(methods[i], packageName) + "\n");
        }

      } catch (Exception e) {
        e.printStackTrace();
        System.exit(1);
      }
    }

    /**
     * describes the specified method, as it occurs in the source code.
     * @param m The Method object to describe
     * @param packageName The name of the package. Used for removing
     * qualifications of classes from the package.
     * @return The description of the method.
     */
    private String describeMethod(Method m, String packageName) {
      String desc = "";
      int modifiers = m.getModifiers();

      if (Modifier.isAbstract(modifiers)) {
        desc = desc + "abstract ";
      }
      if (Modifier.isFinal(modifiers)) {
        desc = desc + "final ";
      }
      if (Modifier.isInterface(modifiers)) {
        desc = desc + "interface ";
      }
      if (Modifier.isNative(modifiers)) {
        desc = desc + "native ";
      }
      if (Modifier.isPrivate(modifiers)) {
        desc = desc + "private ";
      }
      if (Modifier.isProtected(modifiers)) {
        desc = desc + "protected ";
      }
      if (Modifier.isPublic(modifiers)) {
        desc = desc + "public ";
      }
      if (Modifier.isStatic(modifiers)) {
        desc = desc + "static ";
      }
      if (Modifier.isStrict(modifiers)) {
        desc = desc + "strict ";
      }
      if (Modifier.isSynchronized(modifiers)) {
        desc = desc + "synchronized ";
      }
      if (Modifier.isTransient(modifiers)) {
        desc = desc + "transient ";
      }
      if (Modifier.isVolatile(modifiers)) {
        desc = desc + "volatile ";
      }

      //Start with return parameter
      desc = desc
            + describeType(m.getReturnType(), packageName)
            + " ";
      desc = desc + m.getName() + "(";

      Class[] parameterTypes = m.getParameterTypes();
      for (int i = 0; i < parameterTypes.length; ++i) {
        desc = desc
              + (i==0
                ? " "
                : "")
              + describeType(parameterTypes[i], packageName)
              + (i<parameterTypes.length-1
                ? ", "
                : " ");
      }
      desc = desc + ")";

      //Convey exceptions
      Class[] exceptionTypes = m.getExceptionTypes();
      if (exceptionTypes.length > 0) {
        desc = desc
              + " throws ";
      } else {
        return desc;
      }

      for (int j = 0; j < exceptionTypes.length; ++j) {
        desc = desc
              + (j > 0 ? ", " : "")
              + describeType(exceptionTypes[j], packageName);
      }

      return desc;
    }

    /**
     * Describes the specified type. It removes package qualifications
     * and recognizes arrays.
     *
     * @return String Description of the type
     * @param type Class The type to describe. It may also be a array
     * type.
     * @param packageName The name of the package. Used for removing
     * qualification of classes.
     */
    private String describeType(Class type, String packageName) {
      String desc = type.getName();

      // Setup as array of type?
      if (type.isArray()) {
        desc = type.getTypeName();
      }

      // Remove package qualification
      desc = StringUtils.replace(desc, "^" + packageName + "\\.", "");

      // Remove qualifications from java.lang.
      desc = StringUtils.replace(desc, "java.lang.", "");
      return desc;
    }

}
