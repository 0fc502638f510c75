package com.prinodex.share;

import java.util.List;

/** Error caused by bad command line options */
public class CommandLineError extends Exception
{
   /** The list of error messages */
   List<String> errors;

   public CommandLineError(List<String> errors)
   {
      super("Error processing command line options");
      this.errors = errors;
   }
}
