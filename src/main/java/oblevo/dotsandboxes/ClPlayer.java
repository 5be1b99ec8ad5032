/*
 * Asks a human at the console to pick a move: the free moves are printed with their indices, four
 * per line, and lines are read until one parses to a valid index.
 */
package oblevo.dotsandboxes;

import java.util.List;
import java.util.Scanner;

public class ClPlayer implements Player {

    /**
     * One scanner on System.in is kept for every call, so buffered input carries over between
     * turns.
     */
    private Scanner scanner = new Scanner(System.in);

    public ClPlayer() {
    }

    @Override
    public Move chooseMove(DotsAndBoxes dotsAndBoxes) {
        List<Move> freeMoves = dotsAndBoxes.freeMoves();

        System.out.println("Pick move from: ");
        int i = 0;
        for (Move move : freeMoves) {
            if (i > 0) {
                System.out.print(", ");
            }
            System.out.print("(" + i + ") " + move);
            i++;
            if (i % 4 == 0) {
                System.out.println();
            }
        }
        System.out.println();

        Move choice = null;
        while (choice == null) {
            // An index out of range is ignored and the loop reads another line. Non-numeric input
            // is ignored in the same way.
            int nrChosen;
            try {
                // Blocks for a whole line. If input ends, Scanner throws NoSuchElementException
                // and the loop exits with it.
                nrChosen = Integer.parseInt(scanner.nextLine());
            } catch (NumberFormatException e) {
                continue;
            }
            if ((nrChosen >= 0) && (nrChosen < freeMoves.size())) {
                choice = freeMoves.get(nrChosen);
            }
        }

        return choice;
    }
}
