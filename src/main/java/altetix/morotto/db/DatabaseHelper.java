/*
 * Manages the SQLite file scarrozzo.db with two tables, utenti and anagrafica. Each is created and
 * seeded with one row the first time the database is opened. The constructor opens a writable
 * handle right away, so that first run happens on construction. Both tables are treated as holding
 * a single row with id 1, and the update methods target id_utente=1. get_anagrafica and
 * getCronologia return open cursors to the caller, while getStringAnagrafica closes its own.
 */
package altetix.morotto.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class DatabaseHelper extends SQLiteOpenHelper {

	private Resources resor;
	/**
	 * Writable handle opened in the constructor and handed out by getDb.
	 */
	private SQLiteDatabase myDataBase;
	private static final String DATABASE_NAME = "scarrozzo.db";
	private static final int SCHEMA_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
		resor = context.getResources();
		// Opening here makes SQLiteOpenHelper run onCreate when the file is new, so both tables
		// and their seed rows exist before any query.
		myDataBase = getWritableDatabase();
	}
	
	public SQLiteDatabase getDb() {
		return this.myDataBase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so both tables and seed rows are
		// committed together, or neither is if an exception escapes.
		caricaCronologia(db);
		caricaAnagrafica(db);
	}
	
	public Cursor getCronologia() {
		String query = "select nickname from "+Cronologia_table.TABLE_NAME;
		// Returns every nickname, which after creation is the one seeded row. The cursor is
		// unpositioned and left open.
		return getReadableDatabase().rawQuery(query, null);
	}

	private void inserisciCronologia(SQLiteDatabase db,int id_utente, String nickname) {
	    ContentValues v = new ContentValues();
	    // The stored id is always 1, which matches the id_utente=1 filter in updateCronologia.
	    v.put(Cronologia_table.ID_UTENTE, 1);
	    v.put(Cronologia_table.NICKNAME, nickname);
	    db.insert(Cronologia_table.TABLE_NAME, null, v);
	}
	
	public void updateCronologia(SQLiteDatabase db,String nickname) {
	    ContentValues v = new ContentValues();
	    v.put(Cronologia_table.NICKNAME, nickname);
	    db.update(Cronologia_table.TABLE_NAME, v, Cronologia_table.ID_UTENTE+"=1", null);
	}

	public void caricaCronologia(SQLiteDatabase db) {
		// MessageFormat fills {0} with the table name and {1}, {2} with the two column names, in
		// argument order.
		String sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT );";
		db.execSQL(MessageFormat.format(sql, 	Cronologia_table.TABLE_NAME, 
												Cronologia_table.ID_UTENTE,
												Cronologia_table.NICKNAME
												));
		
		 Random generator = new Random();
		 // nextInt covers the whole int range, so the suffix may be negative. For example, -42
		 // gives "UserTartana_-42".
		 int n = generator.nextInt();
		 inserisciCronologia(db, 1, "UserTartana_"+n);
	}

	//BSOGNA TROVARE UN MODO PER CHIUDERE IN MANIERA ORDINATA QUESTE CONNESSIONI USATE E NON CHIUSE IN QUESTA CLASSE
	public Cursor get_anagrafica() {
		// Column order matches Anagrafica_table.COLUMNS, so callers can read by index. The cursor
		// is returned before the first row and is not closed here.
		String query = "select  id_utente,coord_lat,coord_long,cellulare,comune,descrizione_chi_siamo,descrizione_altre_sedi,email,indirizzo,link_social_1,link_social_2,link_social_3,nome,titolo_chi_siamo,telefono,web,data_aggiornamento from " + Anagrafica_table.TABLE_NAME;
	    return getReadableDatabase().rawQuery(query, null);
	}
	
	public void inserisciAnagrafica(SQLiteDatabase db, 					  
			float coord_lat, float coord_long,String cellulare,
			String comune,String descrizione_chi_siamo,String descrizione_altre_sedi,
			String email,String indirizzo,String link_social_1, String link_social_2,
			String link_social_3,String nome,String titolo_chi_siamo,String telefono,
			String web,Timestamp data_aggiornamento) {
	    ContentValues v = new ContentValues();
	    // id_utente is always 1. A second insert into the same table hits the primary key, and
	    // db.insert then returns -1 instead of a row id.
	    v.put(Anagrafica_table.ID_ANAGRAFICA, 1);
	    v.put(Anagrafica_table.COORD_LAT, coord_lat);
	    v.put(Anagrafica_table.COORD_LONG, coord_long);
	    v.put(Anagrafica_table.CELLULARE, cellulare);
	    v.put(Anagrafica_table.COMUNE, comune);
	    v.put(Anagrafica_table.DESCRIZIONE_CHI_SIAMO, descrizione_chi_siamo);
	    v.put(Anagrafica_table.DESCRIZIONE_ALTRE_SEDI, descrizione_altre_sedi);
	    v.put(Anagrafica_table.EMAIL, email);
	    v.put(Anagrafica_table.INDIRIZZO, indirizzo);
	    v.put(Anagrafica_table.LINK_SOCIAL_1, link_social_1);
	    v.put(Anagrafica_table.LINK_SOCIAL_2, link_social_2);
	    v.put(Anagrafica_table.LINK_SOCIAL_3, link_social_3);
	    v.put(Anagrafica_table.NOME, nome);
	    v.put(Anagrafica_table.TITOLO_CHI_SIAMO, titolo_chi_siamo);
	    v.put(Anagrafica_table.TELEFONO, telefono);
	    v.put(Anagrafica_table.WEB, web);
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // The timestamp is stored as text in the pattern yyyy-MM-dd HH:mm:ss.
	    v.put(Anagrafica_table.DATA_AGGIORNAMENTO, dateFormat.format(data_aggiornamento));
	    long res= db.insert(Anagrafica_table.TABLE_NAME, null, v);
	    // Logs the new row id, or -1 if the insert failed.
	    Log.d("ID_ANAGRAFICA", "inserisciAnagrafica parte 2 ->"+res);
	}
	
	public void updateAnagrafica(SQLiteDatabase db, 					  
			float coord_lat, float coord_long,String cellulare,
			String comune,String descrizione_chi_siamo,String descrizione_altre_sedi,
			String email,String indirizzo,String link_social_1, String link_social_2,
			String link_social_3,String nome,String titolo_chi_siamo,String telefono,
			String web,Date data_aggiornamento) {
	    ContentValues v = new ContentValues();
	    v.put(Anagrafica_table.ID_ANAGRAFICA, 1);
	    // A zero coordinate or a null argument means "leave this column unchanged", so a
	    // coordinate of exactly 0 cannot be written through this method.
	    if (coord_lat!=0)		v.put(Anagrafica_table.COORD_LAT, coord_lat);
	    if (coord_long!=0)		v.put(Anagrafica_table.COORD_LONG, coord_long);
	    if (cellulare!=null)		v.put(Anagrafica_table.CELLULARE, cellulare);
	    if (comune!=null)		v.put(Anagrafica_table.COMUNE, comune);
	    if (descrizione_chi_siamo!=null)		v.put(Anagrafica_table.DESCRIZIONE_CHI_SIAMO, descrizione_chi_siamo);
	    if (descrizione_altre_sedi!=null)		v.put(Anagrafica_table.DESCRIZIONE_ALTRE_SEDI, descrizione_altre_sedi);
	    if (email!=null)		v.put(Anagrafica_table.EMAIL, email);
	    if (indirizzo!=null)		v.put(Anagrafica_table.INDIRIZZO, indirizzo);
	    if (link_social_1!=null)		v.put(Anagrafica_table.LINK_SOCIAL_1, link_social_1);
	    if (link_social_2!=null)		v.put(Anagrafica_table.LINK_SOCIAL_2, link_social_2);
	    if (link_social_3!=null)		v.put(Anagrafica_table.LINK_SOCIAL_3, link_social_3);
	    if (nome!=null)		v.put(Anagrafica_table.NOME, nome);
	    if (titolo_chi_siamo!=null)		v.put(Anagrafica_table.TITOLO_CHI_SIAMO, titolo_chi_siamo);
	    if (telefono!=null)		v.put(Anagrafica_table.TELEFONO, telefono);
	    if (web!=null)		v.put(Anagrafica_table.WEB, web);
	    // String.valueOf(Date) stores Date.toString text, whose layout differs from the yyyy-MM-dd
	    // HH:mm:ss text written by inserisciAnagrafica.
	    if (data_aggiornamento!=null)		v.put(Anagrafica_table.DATA_AGGIORNAMENTO, String.valueOf(data_aggiornamento));
	    
	    // Only the row with id_utente=1 is changed. The returned row count is not used.
	    db.update(Anagrafica_table.TABLE_NAME, v, Anagrafica_table.ID_ANAGRAFICA+"=1", null);
	}
	
	public String getStringAnagrafica(String column) {
		// column is pasted into the SQL as is, so it must be a column name such as
		// Anagrafica_table.WEB.
		String query = "select  "+column+" from " + Anagrafica_table.TABLE_NAME;
	    String result = null;
	    
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(query, null);

	    if (cursor != null) {
	    	// Only the first row is read. On an empty table, moveToFirst returns false and
	    	// getString throws.
	    	cursor.moveToFirst();
	    	result = cursor.getString(0);
	    	cursor.close();
	    }
	    return result;
	}

	public void caricaAnagrafica(SQLiteDatabase db) {
		Log.d("ID_ANAGRAFICA", "caricaAnagrafica");
		// Placeholders {1} to {17} receive the 17 column names in the order passed below. The two
		// coordinates are FLOAT, the date is datetime, and the rest are TEXT.
		String sql = "CREATE TABLE {0} ("+
		"{1}  INTEGER PRIMARY KEY AUTOINCREMENT,"+
		"{2}  FLOAT,"+
		"{3}  FLOAT,"+
		"{4}  TEXT,"+
		"{5}  TEXT,"+
		"{6}  TEXT,"+
		"{7}  TEXT,"+
		"{8}  TEXT,"+
		"{9}  TEXT,"+
		"{10} TEXT,"+
		"{11} TEXT,"+
		"{12} TEXT,"+
		"{13} TEXT,"+
		"{14} TEXT,"+
		"{15} TEXT,"+
		"{16} TEXT,"+
		"{17} datetime );";
		
		db.execSQL(MessageFormat.format(sql, 	Anagrafica_table.TABLE_NAME, 
				Anagrafica_table.ID_ANAGRAFICA,
				Anagrafica_table.COORD_LAT,
				Anagrafica_table.COORD_LONG,
				Anagrafica_table.CELLULARE,
				Anagrafica_table.COMUNE,
				Anagrafica_table.DESCRIZIONE_CHI_SIAMO,
				Anagrafica_table.DESCRIZIONE_ALTRE_SEDI,
				Anagrafica_table.EMAIL,
				Anagrafica_table.INDIRIZZO,
				Anagrafica_table.LINK_SOCIAL_1,
				Anagrafica_table.LINK_SOCIAL_2,
				Anagrafica_table.LINK_SOCIAL_3,
				Anagrafica_table.NOME,
				Anagrafica_table.TITOLO_CHI_SIAMO,
				Anagrafica_table.TELEFONO,
				Anagrafica_table.WEB,
				Anagrafica_table.DATA_AGGIORNAMENTO
				));
		
		try {
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // The seed timestamp comes from parsing a fixed string. If parsing throws ParseException,
	    // the catch only logs, and the table stays empty.
	    Date date = dateFormat.parse("2006-05-22 14:04:59");
	    
		 Timestamp ts = new Timestamp(date.getTime());
		 // Seed row: both coordinates 0, cellulare "test", every other text column null.
		 inserisciAnagrafica(db, 0, 0, "test", null, null, null, null, null, null, null, null, null, null, null, null, ts);
			 Log.d("ID_ANAGRAFICA", "inserisciAnagrafica");	
		} catch (ParseException e) {
			Log.d("ID_ANAGRAFICA", "ERRORE inserisciAnagrafica");	
		}
	}

	/**
	 * Nothing runs on a version change, so raising SCHEMA_VERSION leaves existing tables and rows
	 * as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
