// Stand-in for Cobblemon's MoveSet: the up to four moves a Pokemon knows, in slot order.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveSet implements Iterable<Move> {
    private final List<Move> moves = new ArrayList<>();

    public List<Move> getMoves() {
        return List.copyOf(moves);
    }

    /**
     * Fills the next free slot; a fifth move is not added.
     */
    public void add(Move move) {
        if (moves.size() < 4) {
            moves.add(move);
        }
    }

    public void clear() {
        moves.clear();
    }

    @Override
    public Iterator<Move> iterator() {
        return getMoves().iterator();
    }
}
