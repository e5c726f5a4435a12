/*
 * Keeps a bounded, linear history of IUndo entries, with a cursor (_current) marking the entry
 * that matches the present state. addUndo cuts off every entry past the cursor, then appends the
 * new one and makes it current. undo and redo move the cursor one step and run the entry they land
 * on, so each entry restores its own state rather than reversing a change. Entry 0 is the baseline
 * state, and undo never moves to a position before it.
 */
package com.garvirio.crema.module.ui.viewer;

import java.util.ArrayList;

/**
 * Undo/ Redo manager
 */
public class CremaUndoManager {
    /**
     * Upper bound on stored entries. The constructor overwrites it.
     */
    int _maxSize = 100;
    /**
     * -1 means no entry has been recorded yet.
     */
    int _current = -1;
    ArrayList<IUndo> _undoHistory = new ArrayList<IUndo>();

    public CremaUndoManager(int maxSize) {
        _maxSize = maxSize;
    }

    public void clear() {
        _undoHistory.clear();
    }

    public boolean canUndo() {
        if (_undoHistory.size() <= 1 || _current <= 0)
            return false;
        return true;
    }

    public boolean canRedo() {
        if (_undoHistory.size() <= 1 || _current >= _undoHistory.size() - 1)
            return false;
        return true;
    }

    public IUndo getCurrent() {
        if (_undoHistory.size() > 0)
            return _undoHistory.get(_current);
        return null;
    }

    public void addUndo(IUndo undoObject) {
        int size = _undoHistory.size();
        // Drops the redo branch. With 5 entries and _current 2, indices 4 and 3 are removed, and
        // the new entry lands at index 3 and becomes current.
        for (int i = size - 1; i > _current; i--) {
            _undoHistory.remove(i);
        }

        _undoHistory.add(undoObject);
        if (_undoHistory.size() > _maxSize) {
            size = _undoHistory.size();
            // Removes the size - _maxSize oldest entries. It works from the highest of them down
            // to index 0, so removals do not shift indices still pending. With _maxSize 3 and size
            // 4, only index 0 goes.
            for (int i = size - (_maxSize + 1); i >= 0; i--) {
                _undoHistory.remove(i);
            }
        }
        _current = _undoHistory.size() - 1;
    }

    public boolean undo() {
        // The cursor must be above 0 because undo steps back and runs the earlier entry. The entry
        // being left is not run.
        if (_undoHistory.size() <= 1 || _current <= 0) {
            return false;
        }
        --_current;
        IUndo undo = _undoHistory.get(_current);
        undo.execute();
        return true;
    }

    public boolean redo() {
        if (_undoHistory.size() <= 1 || _current >= _undoHistory.size() - 1) {
            return false;
        }
        ++_current;
        IUndo undo = _undoHistory.get(_current);
        undo.execute();
        return true;
    }

    public interface IUndo {
        void execute();
    }
}
