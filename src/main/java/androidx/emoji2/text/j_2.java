package androidx.emoji2.text;

import telbelix.controller.AlvoliaController;

/**
 * The game's delayed move to the next word after a solved one (R8 moved it here): c is the
 * controller's moveCounter when it was made, d the controller. A selection made meanwhile wins.
 */
public final class j_2 implements Runnable {
    public int c;
    public Object d;

    @Override
    public void run() {
        AlvoliaController controller = (AlvoliaController) d;
        if (controller.moveCounter == c) {
            controller.selectQuestion(controller.findNextQuestion(controller.selectedQuestion));
        }
    }
}
