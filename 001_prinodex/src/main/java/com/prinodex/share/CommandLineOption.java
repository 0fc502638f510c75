package com.prinodex.share;

import java.util.Iterator;

/** Describes a provider for commandline values */
public abstract class CommandLineOption<T>
{
   private boolean isSet=false;
   private String helpText = "";
   T value;
   String name;

   /**
    * Constructor
    * 
    * @param name
    *           The name of this option
    */
   public CommandLineOption(String name, String helpText)
   {
      this.name = name;
      if (helpText != null)
      {
         this.helpText = helpText;
      }
   }

   /**
    * Whether this property is set or defaulted
    * 
    * @return value
    */
   public boolean isSet()
   {
      return isSet;
   }

   private void setSet(boolean isSet)
   {
      this.isSet = isSet;
   }
   
   /**
    * Return the name associated with this property.
    * 
    * @return
    *         value
    */
   public String getName()
   {
      return name;
   }

   /**
    * Set this option's value using the remainder of the commandline's
    * arguments.
    * 
    * @param values
    *           Iterator of the values
    */
   abstract void setValueFrom(Iterator<String> values);

   /**
    * @see #handleSetValue(String)
    */
   public final void setValue(String s)
   {
      handleSetValue(s);
      setSet(true);
   }

   /**
    * Set the value for this option.
    */
   protected abstract void handleSetValue(String value);

   /**
    * @return helpText
    */
   public String getHelpText()
   {
      return helpText;
   }

   /**
    * @return value
    */
   public T getValue()
   {
      return value;
   }
}
