/*
 * Holds one row of table_depenses as plain fields. DBHandler fills it from a cursor when reading
 * and copies its getters into ContentValues when inserting or updating.
 */
package eu.drarorio.shoyun.a3dmate;

class DBDepense {
    /**
     * Row key chosen by the database on insert. addDepense ignores it, while updateDepense and
     * deleteDepense select the row by it. It stays 0 on an object built with the empty
     * constructor, which getDepense also returns when no row matches.
     */
    private int depenseID;
    private String date;
    private Double montant;
    private String categorie;
    private String detail;

    // Constructeur vide
    DBDepense() {
    }

    // Constructeur complet
    DBDepense(int depenseID, String date, Double montant, String categorie, String detail) {
        this.depenseID = depenseID;
        this.date = date;
        this.montant = montant;
        this.categorie = categorie;
        this.detail = detail;
    }

    // SETTERS
    void setDepenseID(int depenseID) {
        this.depenseID = depenseID;
    }

    void setDate(String date) {
        this.date = date;
    }

    void setMontant(Double montant) {
        this.montant = montant;
    }

    void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    void setDetail(String detail) {
        this.detail = detail;
    }

    // GETTERS
    int getDepenseID() {
        return depenseID;
    }

    String getDate() {
        return this.date;
    }

    Double getMontant() {
        return this.montant;
    }

    String getCategorie() {
        return this.categorie;
    }

    String getDetail() {
        return this.detail;
    }
}
