/*
 * Runs one external command as a child process on a low-priority worker thread, while a modal
 * dialog shows its merged output line by line. run() starts the worker, then blocks in
 * setVisible(true) until the dialog is hidden, and returns the result field as it stands at that
 * moment. Cancel interrupts the worker and destroys the process. The worker maps an interrupt to
 * CANCELED, exit status 0 to COMPLETED, and a nonzero status or an IOException to FAILED. Done
 * hides the dialog, or the worker hides it itself when closeAutomatically is set.
 */
package com.prinodex.h4j;

import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that runs an external command in a background thread
 * and shows its output.
 */
public class BackgroundOperation extends JDialog implements ActionListener {
    public enum Result {FAILED, CANCELED, COMPLETED}
        /**
         * Written by the worker thread and returned by run(); it starts as FAILED and keeps that
         * value unless the worker assigns one first.
         */
        Result result = Result.FAILED;

        private String operation;
        private JButton doneButton;
        private TextArea output;
        private JButton cancelButton;
        private Thread backgroundThread;
        /**
         * Volatile so that cancel() sees the process the worker stored; it stays null until
         * pb.start() returns.
         */
        private volatile Process process;
        boolean closeAutomatically = false;

        public boolean isCloseAutomatically() {
            return closeAutomatically;
        }

        public void setCloseAutomatically(boolean closeAutomatically) {
            this.closeAutomatically = closeAutomatically;
            // With automatic closing the Done button is hidden, since the worker calls done() once
            // the process ends.
            doneButton.setVisible(!closeAutomatically);
        }

        public BackgroundOperation (String title, String operation) {
            setTitle(title);

            this.operation = operation;
            // Modal, so setVisible(true) in run() blocks the caller until the dialog is hidden.
            setModal(true);

            JPanel internalPanel = new JPanel();
            internalPanel.setLayout(new BoxLayout(internalPanel, BoxLayout.PAGE_AXIS));
            internalPanel.add(new JLabel("running command " + operation));

            output = new TextArea();
            output.setMaximumSize(new Dimension(400, 200));
            output.setEditable(false);
            internalPanel.add(output);
            JPanel buttonPanel = new JPanel();
            doneButton = new JButton("Done");
            internalPanel.add(buttonPanel);
            doneButton.addActionListener(this);
            cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(this);
            buttonPanel.add(cancelButton);
            buttonPanel.add(doneButton);
            // Done stays disabled until the worker finishes or handles a cancel.
            doneButton.setEnabled(false);
            getRootPane().setDefaultButton(doneButton);

            if (closeAutomatically) {
                doneButton.setVisible(false);
            }

            assert operation != null;
            getContentPane().add(internalPanel);
            pack();
        }

        public Result run() {

            backgroundThread = new Thread() {
                @Override
                public void run() {
                    int val = -1;

                    try {

                        // A single string is taken as the whole program name, so "ls -l" names a
                        // program literally called that rather than ls with one argument.
                        ProcessBuilder pb = new ProcessBuilder(operation);
                        // Merging stderr into stdout lets one reader drain both streams.
                        pb.redirectErrorStream(true);

                        Process p = pb.start();
                        process = p;
                        // Covers a cancel that came before process was published: cancel() then
                        // found null and only interrupted, so the process is destroyed here.
                        if (Thread.currentThread().isInterrupted()) {
                            p.destroy();
                        }

                        BufferedReader is = new BufferedReader(new InputStreamReader(
                                p.getInputStream()));
                        String s;

                        // The interrupt flag is checked only between lines; a blocked readLine
                        // ends when cancel() destroys the process, either with end of stream or
                        // with an IOException.
                        while (!Thread.currentThread().isInterrupted() &&
                                (s = is.readLine()) != null) {
                            output.append(s);
                            output.append("\n");
                        }

                        // For example, exit code 0 gives COMPLETED and exit code 2 gives FAILED,
                        // while an interrupt seen here gives CANCELED without waiting for an exit
                        // code.
                        if (Thread.interrupted()) {
                            p.destroy();
                            result = Result.CANCELED;
                        } else {
                            val = p.waitFor();
                            if (val == 0) {
                                result = Result.COMPLETED;
                            } else {
                                result = Result.FAILED;
                            }
                        }


                        doneButton.setEnabled(true);
                        cancelButton.setEnabled(false);
                        if (closeAutomatically) {
                            done();
                        }
                    } catch (IOException e) {
                        // An IOException caused by cancel() destroying the process mid-read counts
                        // as CANCELED when the interrupt flag is set.
                        if (Thread.interrupted()) {
                            result = Result.CANCELED;
                            doneButton.setEnabled(true);
                        } else {
                            e.printStackTrace();
                            result = Result.FAILED;
                        }
                    } catch (InterruptedException e) {
                        // waitFor throws this when cancel() interrupts the worker during the wait.
                        result = Result.CANCELED;
                        doneButton.setEnabled(true);
                    }
                }
            };
            backgroundThread.setPriority(Thread.MIN_PRIORITY);
            backgroundThread.start();
            setVisible(true);
            return result;
        }

        private void done() {
            // Hiding is queued on the event thread, and that also ends the modal setVisible(true)
            // in run().
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setVisible(false);
                }
            });
        }

        private void cancel() {
            // The interrupt stops the read loop, and destroy unblocks a readLine or a waitFor that
            // is already waiting.
            backgroundThread.interrupt();
            Process p = process;
            if (p != null) {
                p.destroy();
            }
            cancelButton.setText("Canceling");
            // Disabled so that cancel cannot run twice; nothing enables it again.
            cancelButton.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == doneButton) {
                done();
            } else if (e.getSource() == cancelButton) {
                cancel();
            }
        }

    }
