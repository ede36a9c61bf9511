/** Submits the active row of the shown high-score table to the score service. */
final class SyncHandler extends Thread {
    private final HighScoreCanvas hs;

    SyncHandler(HighScoreCanvas hs) {
        this.hs = hs;
    }

    public void run() {
        try {
            // Name and code are read before the state changes.
            String name = HighScoreCanvas.getNameText(hs).toString();
            String code = HighScoreCanvas.getCodeText(hs).toString();
            HighScoreCanvas.changeState(hs, 3);
            // A result of 0 continues; -1 leads to state 6 and any other nonzero value to state 7,
            // with a redraw before leaving.
            int valid = HighScoreCanvas.checkCode(hs, name, code);
            if (valid != 0) {
                HighScoreCanvas.changeState(hs, valid == -1 ? 6 : 7);
                hs.render();
                return;
            }
            // Name and code are stored in the row for the current table type and active line only
            // after the check has passed.
            HighScoreCanvas.getNames(hs)[hs.hsType][hs.activeLine] = name;
            HighScoreCanvas.getCodes(hs)[hs.hsType][hs.activeLine] = code;
            HighScoreCanvas.changeState(hs, 5);
            // A nonzero upload result leads to state 6. On success the row's local flag is set,
            // the table is saved and the state becomes 2.
            if (HighScoreCanvas.uploadScore(hs, hs.activeLine) != 0) {
                HighScoreCanvas.changeState(hs, 6);
            } else {
                HighScoreCanvas.getLocalFlags(hs)[hs.hsType][hs.activeLine] = true;
                hs.saveHS();
                HighScoreCanvas.changeState(hs, 2);
            }
        } catch (RuntimeException e) {
            // A runtime error anywhere in the exchange also ends in state 6.
            HighScoreCanvas.changeState(hs, 6);
        }
        // The final redraw shows whichever state was reached.
        hs.render();
    }
}
