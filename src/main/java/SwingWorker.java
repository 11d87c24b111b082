import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own as soon as the worker is made,
 * then finished() on the Swing event thread once construct() has returned.
 */
public abstract class SwingWorker {

    public abstract Object construct();

    public abstract void finished();

    public SwingWorker() {
        new Thread(new Runnable() {
            public void run() {
                construct();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        }).start();
    }
}
