package com.evrania.sdk.google.iab;

import android.content.Context;

import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

import java.util.ArrayList;

/**
 * <h1>GoogleIabOrdersHandler</h1>
 * THIS IS A SEPARATE THREAD FOR SENDING PAYMENT RESULTS TO SDK SERVER<br>
 * THE PAYMENT RESULTS ARE SAVED IN THE SQLITE DB SO THAT SENDING THEM CAN BE RETRIED IN THE BACKGROUND<br>
 * THIS THREAD IS FORMED BY THREE PARTS:<br>
 * 1.LOAD THE SAVED PAYMENT ORDERS FROM THE SQLITE DB<br>
 * 2.SEND THE ORDERS TO SDK SERVER ONE BY ONE<br>
 * 3.IF SOME ORDERS ARE SUCCESSFULLY RECEIVED BY SDK SERVER,DELETE THEM FROM THE DB<br>
 * ONLY AFTER ALL ORDERS ARE CONFIRMED OK WILL THIS THREAD STOP,OTHERWISE IT KEEPS RETRYING
 */
public class GoogleIabOrdersHandler {

    // context
    private Context mContext = null;

    // pay result db
    private PayResultDbHelper dbHelper = null;

    // pay result
    private ArrayList<R2PayResult> payResults = null;

    // working flag
    private volatile boolean isWorking = false;

    // all finished
    private volatile boolean allFinished = true;

    /**
     * START THIS NEW THREAD
     * @param ctx context
     */
    public static void start(Context ctx) {
        if(ctx == null) {
            return;
        }
        // The application context is used so the process-wide singleton holds no Activity. Only
        // the first call's context is kept; getInstance ignores the context on later calls.
        getInstance(ctx.getApplicationContext()).work();
    }

    /**
     * obtain the singleton instance
     * @param ctx context
     * @return the singleton instance
     */
    public static GoogleIabOrdersHandler getInstance(Context ctx) {
        // This is double-checked locking, and it relies on instance being volatile.
        if(instance == null) {
            synchronized(GoogleIabOrdersHandler.class) {
                if(instance == null) {
                    instance = new GoogleIabOrdersHandler(ctx);
                }
            }// end sync
        }
        return instance;
    }

    /**
     * private constructor
     * @param ctx context
     */
    private GoogleIabOrdersHandler(Context ctx) {
        this.mContext = ctx;
        this.dbHelper = new PayResultDbHelper(mContext);
    }

    /**
     * a new working thread
     */
    public synchronized void working() {

        GoogleIabLogger.e("GoogleIabOrdersHandler working() called");
        // already working
        if(isWorking) {
            GoogleIabLogger.e("THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");
            return;
        }
        // set working flag
        isWorking = true;

        // Each pass reloads every row, so rows deleted after a successful send drop out. The loop
        // ends only when the table is empty.
        while(true) {

            // get all pay results in the db
            payResults = dbHelper.getAllPayResults();
            if(payResults == null || payResults.size() <= 0) {
                break;
            }

            // sleep for a while before next trial
            if(!allFinished) {
                // Once any send has failed, each later pass first waits 90 s (90000 ms). An
                // interrupt just ends the wait early.
                try { Thread.sleep(90000L); } catch(InterruptedException e) { }
            } // end if

            // all check ok?
            int size = payResults.size();
            for(int i = 0; i < size; i ++) {

                R2PayResult payResult = payResults.get(i);

                // send to the sdk server
                boolean ret = PayResultSender.notifySdkServer(payResult, mContext);

                // check result
                if(!ret) {
                    // A failed send leaves the row in the db, so the next pass retries it.
                    allFinished = false;
                }else{
                    // delete the current item in the db
                    dbHelper.deletePayResult(payResult);
                }
            }// end for
        }// end while

        GoogleIabLogger.e("NO PAY RESULT IN THE DB ANYMORE,NOW STOP");
        // Resetting both flags lets a later start() launch a fresh thread with no initial wait.
        isWorking = false;
        allFinished = true;
    }

    /**
     * submit a new working thread
     */
    public void work() {
        // This check is made without the lock. working() checks again under its own lock, so a
        // second thread that gets past here returns at once.
        if(isWorking) {
            GoogleIabLogger.e("An Active Handler Thread for sending orders is already running,return");
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // The loop blocks on network sends and sleeps, so it runs off the caller's
                    // thread.
                    working();
                }catch(Exception e) {
                    e.printStackTrace();
                    // A later start() runs again on what is left in the db.
                    isWorking = false;
                }
            }
        }.start();
    }

    // singleton instance
    private static volatile GoogleIabOrdersHandler instance = null;
}
