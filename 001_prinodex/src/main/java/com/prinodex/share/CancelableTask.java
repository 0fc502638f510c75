package com.prinodex.share;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/** A task run in its own thread that the user can cancel through a progress monitor */
public abstract class CancelableTask<T>
{
   ProgressMonitor monitor;
   Thread taskThread;
   T returnValue = null;
   private String title;
   /** Whether this task was interrupted by the user */
   private boolean interrupted = false;

   /**
    * Creates a new CancelableTask
    * 
    * @param parent
    *           the component to put the window in front of
    * @param title
    *           The title to give the popup dialog
    */
   public CancelableTask(Component parent, String title)
   {
      this.title = title;
      monitor = new ProgressMonitor(parent, title, "", -1, 100);
      monitor.setMillisToPopup(500);
      monitor.setMillisToDecideToPopup(250);
      taskThread = new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               setProgress(1);
               returnValue = perform();
            }
            catch (InterruptedException e)
            {
               interrupted = true;
            }
            finally
            {
               monitor.setProgress(100);
               // we might have been interrupted and not realized
               if (isCanceled())
               {
                  interrupted = true;
               }
            }
         }
      }, "cancelable task");

   }

   /**
    * Runs the task and waits for completion
    * 
    * @return the return value of perform
    * @throws InterruptedException
    *            if interrupted while waiting for the task
    * @throws TaskCanceledException
    *            whenever the task was canceled by the user.
    */
   public T run() throws InterruptedException, TaskCanceledException
   {
      taskThread.start();
      taskThread.join();
      if (isCanceled())
      {
         throw new TaskCanceledException("Task " + title + " canceled");
      }
      return returnValue;
   }

   /**
    * Implement this class to perform an interruptable task. Note that this will
    * be executed in a separate thread, so this cannot interact directly with
    * components.
    * 
    * @throws InterruptedException
    *            when the task was interrupted or canceled
    */
   protected abstract T perform() throws InterruptedException;

   /**
    * Set the progress of this task
    * 
    * @param i
    *           an int between 1 and 100
    */
   protected void setProgress(int i)
   {
      monitor.setProgress(i);
   }

   /**
    * Is this task canceld?
    * 
    * @return true if the user has canceled this task
    */
   protected boolean isCanceled()
   {
      if (monitor.isCanceled())
      {
         interrupted = true;
      }
      return interrupted;
   }

   /**
    * Test program.
    */
   public static void main(String[] args) throws Exception
   {
      new CancelableTask<String>(null, "testing")
      {
         @Override
         protected String perform() throws InterruptedException
         {
            for (int i = 0; i < 10; i++)
            {
               setProgress(i);
               Thread.sleep(1000);
            }
            return "done";
         }
      }.run();
   }
}
