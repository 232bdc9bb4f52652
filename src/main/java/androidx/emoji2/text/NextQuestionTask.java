/*
 * Moves the selection on to the question that follows the current one. A task posted before the
 * player picked another word sees a different moveCounter and does nothing.
 */
package androidx.emoji2.text;

import telbelix.controller.AlvoliaController;

/**
 * The game's delayed move to the next word after a solved one (R8 moved it here): moveCounter is
 * the controller's moveCounter when it was made. A selection made meanwhile wins.
 */
public final class NextQuestionTask implements Runnable {
    public int moveCounter;
    public AlvoliaController controller;

    @Override
    public void run() {
        if (controller.moveCounter == moveCounter) {
            controller.selectQuestion(controller.findNextQuestion(controller.selectedQuestion));
        }
    }
}
