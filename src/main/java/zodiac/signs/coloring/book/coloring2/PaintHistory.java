/*
 * Keeps the paint and undo log for one work and stores it in a binary file at the path
 * ColoringWork gives for that work. actions is the raw log, undos included, and is what gets
 * saved. undoStack holds only the paints still in effect and is rebuilt from actions on every
 * load. load must run before addAction, save or the query methods, because load is what creates
 * both lists. The file starts with a header of three native-order ints (version 1, entry size 16,
 * entry count), followed by one 16-byte record per action.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import zodiac.signs.coloring.book.util.TemplateItem;
import zodiac.signs.coloring.book.work.ColoringWork;

// Paint actions are only added when changes are actually made.
// PaintActions that do not change the bitmap are NOT stored in the history.
public class PaintHistory {
    private List<PaintAction> actions;
    private Object lock = new Object();
    /**
     * Set once the file has been read or written; PaintingItem keeps reloading the history until
     * then.
     */
    private boolean saved = false;
    private boolean dirty = false;
    /**
     * File to copy from on the first load; cleared after the copy so the copy happens only once.
     */
    private PaintHistory parent = null;
    private Stack<PaintAction> undoStack; // separate stack for required paint undo actions.
    private String name;
    private TemplateItem work;

    public PaintHistory(String name, TemplateItem work) {
        this.name = name;
        this.work = work;
    }

    public PaintHistory(String name, TemplateItem work, PaintHistory parent) {
        this.name = name;
        this.work = work;
        this.parent = parent;
    }

    public void clear(Context context) {
        try{
            File file = new File(getPath());
            file.delete();
            actions.clear();
            undoStack.clear();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void copyFile(File src, File dst) {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }catch(Exception e){
            e.printStackTrace();
            // no partial copy is left to be read as this work's history
            dst.delete();
        }
    }

    public void addAction(PaintAction action) {
        synchronized (lock) {
            switch (action.getType()) {
                case PAINT:
                    // A paint whose x equals its y is dropped: it is not logged, cannot be undone
                    // and does not mark the history dirty.
                    if (action.getX() == action.getY()) break;
                    undoStack.push(action);
                    actions.add(action);
                    dirty = true;
                    break;
                case UNDO:
                    // An undo is logged, and pops a paint, only when there is a paint to undo.
                    // Example: paint a, paint b, undo leaves actions [a, b, undo] and undoStack
                    // [a].
                    if (peekLast() != null) {
                        actions.add(action);
                        dirty = true;
                    }
                    if(undoStack.size() > 0)
                        undoStack.pop();
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isSaved() {
        return saved;
    }

    public String getPath(){
        return ColoringWork.getRecordJsonPath(work);
    }

    public void load(Context context) {
        FileInputStream fin = null;
        try {
            File file = new File(getPath());
            if (parent != null){
                context.getDir("",Context.MODE_PRIVATE);
                // On the first load the parent's file replaces this work's file before it is read.
                copyFile(new File(parent.getPath()), file);
                parent = null;
            }
            if (file.exists()) {
                fin = new FileInputStream(file);
                byte[] headerBuf = new byte[12];
                fin.read(headerBuf, 0, headerBuf.length);
                ByteBuffer header = ByteBuffer.wrap(headerBuf);
                header.order(ByteOrder.nativeOrder());
                int version = header.getInt();
                int itemLength = header.getInt();
                int historyLength = header.getInt();
                // A bad header throws and is caught below, so actions keeps its old value, an
                // empty list on a first load.
                if (version != 1 || itemLength != 16) throw new UnsupportedEncodingException("Invalid history encoding");
                byte[] itemsBuf = new byte[historyLength * 16];
                fin.read(itemsBuf, 0, itemsBuf.length);
                fin.close();

                // slurp
                ByteBuffer itemsBb = ByteBuffer.wrap(itemsBuf);
                itemsBb.order(ByteOrder.nativeOrder());
                actions = new ArrayList<>(historyLength);
                for (int i = 0; i < historyLength; i++) {
                    actions.add(PaintAction.read(itemsBb));
                }
                saved = true;
            }
        } catch (FileNotFoundException e) {
            Log.d("Hist", "load", e);
        } catch (Exception e) {
            Log.d("Hist", "load", e);
        } finally {
            try { if (fin != null) fin.close(); } catch (Exception e) { Log.d("Hist", "load", e); }
            // guarantee we have a list in `actions`
            if (actions == null) actions = new ArrayList<>();
            // Replaying the log rebuilds the live paints under the same rules addAction uses: a
            // paint pushes, an undo pops if it can.
            undoStack = new Stack<>();

            // construct new undoStack
            for (PaintAction action : actions) {
                switch (action.getType()) {
                    case PAINT:
                        undoStack.push(action);
                        break;
                    case UNDO:
                        if (undoStack.size() > 0) undoStack.pop();
                        break;
                }
            }
        }
    }

    public PaintAction peekLast() {
        return undoStack.size() > 0 ? undoStack.peek() : null;
    }

    /**
     * Does nothing unless an action was added since the last save. The buffer is built under the
     * lock and written outside it. If the write fails, dirty is set again so a later save retries.
     */
    public void save(Context context) {
        if (dirty) {
            byte[] bb = null;
            synchronized (lock) {
                // write history file
                bb = new byte[12 + actions.size() * 16]; // 12 header + each entry is 16 bytes
                ByteBuffer buf = ByteBuffer.wrap(bb);
                buf.order(ByteOrder.nativeOrder());
                buf.putInt(1); // version
                buf.putInt(16); // size of entries in each record
                buf.putInt(actions.size()); // # of records
                for (PaintAction action : actions) {
                    action.write(buf);
                }
                // cleared with the buffer, so an action added during the write keeps it set
                dirty = false;
            }
            // saved becomes true only after the whole buffer has been written.
            try (FileOutputStream out = new FileOutputStream(new File(getPath()))) {
                out.write(bb);
                saved = true;
            } catch (Exception e) {
                Log.d("Hist", "saveHistory", e);
                dirty = true;
            }
        }
    }

    /**
     * Walks the live paints newest first and collects getX() values that differ from the one
     * collected just before, stopping at three; the result is returned oldest first. Example: x
     * values [2, 5, 5, 7], bottom to top, give [2, 5, 7]. Only adjacent repeats merge, so [5, 7,
     * 5] stays as it is.
     */
    public List<Integer> getRecentIndices() {
        List<Integer> recentIndices = new ArrayList<>();
        int lastIndex = -1;
        // in reverse order
        for (int i = undoStack.size() - 1; i >= 0; i--) {
            PaintAction item = undoStack.get(i);
            if (item.getX() != lastIndex) {
                lastIndex = item.getX();
                recentIndices.add(lastIndex);
                if (recentIndices.size() == 3) break;
            }
        }
        Collections.reverse(recentIndices);
        return recentIndices;
    }

    /**
     * Counts live paints only; undone paints and undo entries are left out.
     */
    public int size() {
        return undoStack.size();
    }

    /**
     * Iterates the live paints from bottom to top, oldest first.
     */
    public Iterator<PaintAction> actionIterator() {
        return undoStack.iterator();
    }

    /**
     * Checks the raw log, so after one paint and its undo, size() is 0 while isEmpty() is false.
     */
    public boolean isEmpty() {
        return actions.size() <= 0;
    }
}
