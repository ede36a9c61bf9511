/** Synchronises the shown high-score table with the score service, then saves it. */
final class HSSaver extends Thread {
    private final HighScoreCanvas hs;

    HSSaver(HighScoreCanvas hs) {
        this.hs = hs;
    }

    public void run() {
        try {
            if (HighScoreCanvas.synchronizeScores(hs) == -1) {
                HighScoreCanvas.changeState(hs, 6);
            } else {
                hs.saveHS();
                HighScoreCanvas.changeState(hs, 2);
            }
        } catch (RuntimeException e) {
            HighScoreCanvas.changeState(hs, 6);
        }
        hs.render();
    }
}
