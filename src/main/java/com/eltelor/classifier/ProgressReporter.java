package com.eltelor.classifier;

/**
 * Provides an interface for getting feedback on classification and cycle checking.
 * Provides the minimum necessary to provide feedback on such operations.
 */
public interface ProgressReporter {
    public void worked(int tasks_done);
    public void subTask(String task_name);
    public void done();
    /**
     * Classifier calls this with 100 and then calls worked(1) once per percent finished.
     */
    public void beginTask(String task_name, int total_work);
}
