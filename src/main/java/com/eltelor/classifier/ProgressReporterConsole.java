package com.eltelor.classifier;

/**
 * Implementation of the ProgressReporter interface that provides feedback to standard out.
 */
public class ProgressReporterConsole
    implements ProgressReporter {

    private int total = 0;
    private int tot_to_date = 0;

    /**
     * Prints a percentage only after beginTask has set a positive total; otherwise it prints the
     * raw count. Example: total 100 and 25 units give 25.0.
     */
    public void worked(int amount) {
        tot_to_date = tot_to_date + amount;
        if (total > 0){
            System.out.println("progess to date "
                               + (((tot_to_date * 1.0) / (total * 1.0)) * 1.0 * 100.0)
                               + " percent");
        }
        else{
            System.out.println("progess to date "
                               +tot_to_date);
        }
    }

    public void subTask(String task_name) {
        System.out.println("Entering phase: " + task_name);
    }

    public void done() {
        System.out.println("Task Complete");
    }

    public void beginTask(String task_name, int total_work) {
        System.out.println("Beginning Task "+task_name);
        // Total work units used as the divisor in worked; a new task counts from 0 again.
        total = total_work;
        tot_to_date = 0;
    }
}
