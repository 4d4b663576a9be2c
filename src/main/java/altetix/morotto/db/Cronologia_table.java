/*
 * Names the two columns of the table utenti, which DatabaseHelper creates and fills with one
 * generated nickname.
 */
package altetix.morotto.db;

import android.provider.BaseColumns;

public interface Cronologia_table extends BaseColumns {

        public static final String TABLE_NAME = "utenti";

        public static final String ID_UTENTE ="id_utente";   
        public static final String NICKNAME ="nickname";
        
        public static final String[] COLUMNS = {ID_UTENTE, NICKNAME};
}
