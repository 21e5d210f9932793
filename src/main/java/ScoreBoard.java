/*
 * Keeps up to five high scores with names, sorted from highest, in one record of the "score data"
 * store. The constructor opens the store and reads the list, addScore inserts an entry and saves,
 * and close must be called afterwards.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class ScoreBoard {

	int[] scores;
	String[] names;
	static final int maxEntries = 5;
	int highlightIndex;
	
	private final String storeName = "score data";
	private final int recordId = 1;
	
	private RecordStore store;
	
	ScoreBoard() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() != 0) {
				// The record holds the entry count and highlightIndex, then each score as an int
				// followed by its name as a UTF string. save writes the same order.
				byte[] record = store.getRecord(recordId);
				ByteArrayInputStream bais = new ByteArrayInputStream(record);
				DataInputStream dais = new DataInputStream(bais);
				scores = new int[dais.readInt()];
				names = new String[scores.length];
				highlightIndex = dais.readInt();
				for (int i = 0; i < scores.length; i++) {
					scores[i] = dais.readInt();
					names[i] = dais.readUTF();
				}
				dais.close();
				bais.close();
			} else {
				scores = new int[0];
				names = new String[0];
				highlightIndex = -1;
			}
		} catch (RecordStoreException rse) {
			// A store that cannot be opened, or a short or corrupted record, gives an empty list.
			scores = new int[0];
			names = new String[0];
		} catch (IOException ioe) {
			scores = new int[0];
			names = new String[0];
		}
	}
	
	void close() {
		try {
			if (store != null) store.closeRecordStore();
		} catch (RecordStoreException rse) {}
	}
	
	private void save() {
		if (store == null) return;
		try {
			ByteArrayOutputStream saveBaos = new ByteArrayOutputStream();
			DataOutputStream saveDos = new DataOutputStream(saveBaos);
			saveDos.writeInt(scores.length);
			saveDos.writeInt(highlightIndex);
			for (int i = 0; i < scores.length; i++) {
				saveDos.writeInt(scores[i]);
				saveDos.writeUTF(names[i]);
			}
			byte[] buffer = saveBaos.toByteArray();
			saveDos.close();
			saveBaos.close();
			if (store.getNumRecords() == 0) {
				store.addRecord(buffer, 0, buffer.length);
			} else {
				store.setRecord(recordId, buffer, 0, buffer.length);
			}
		} catch (RecordStoreException rse) {
		} catch (IOException ioe) {}
	}
	
	/**
	 * Carries the new entry down the list and swaps it into each slot it beats, so the displaced
	 * entry is carried on. For example, {500, 300} plus 400 gives {500, 400} and appends 300.
	 * highlightIndex becomes the first slot taken, the end index if the entry was only appended,
	 * or maxEntries + 1 when the list is full and nothing was beaten.
	 */
	void addScore(int score, String name) {
		boolean b = true;
		for (int i = 0; i < scores.length; i++) {
			// The strict comparison places an equal score below the existing one.
			if (score > scores[i]) {
				if (b) {
					highlightIndex = i;
					b = false;
				}
				int s = score;
				score = scores[i];
				scores[i] = s;
				String n = name;
				name = names[i];
				names[i] = n;
			}
		}
		if (scores.length < maxEntries) {
			if (b) highlightIndex = scores.length;
			int[] s = new int[scores.length + 1];
			System.arraycopy(scores, 0, s, 0, scores.length);
			s[scores.length] = score;
			scores = s;
			String[] n = new String[names.length + 1];
			System.arraycopy(names, 0, n, 0, names.length);
			n[names.length] = name;
			names = n;
		} else if (b) {
			highlightIndex = maxEntries + 1;
		}
		save();
	}
}
