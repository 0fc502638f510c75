/*
 * Plain panel painted in the patient's background colour.
 */
package com.prinodex.h4j;

import javax.swing.JPanel;

public class BlackPanel extends JPanel
   {
      
   public BlackPanel()
      {
      setBackground(Patient.patientSingleton.cBack());
      }
   }
