/*
 * Carries one row of table_prints as seventeen fields, one per column. DBHandler builds it through
 * the full constructor in getPrint or through the setters in getAllPrints, and reads it back
 * through the getters when inserting or updating.
 */
package eu.drarorio.shoyun.a3dmate;

class DBPrint {
    /**
     * Row key assigned by AUTOINCREMENT. addPrint ignores it, while updatePrint and deletePrint
     * select by it. It stays 0 on an object from the empty constructor, which is what getPrint
     * returns when no row matches.
     */
    private int printID;
    private String photo;
    private String date;
    private String titre;
    private Double difficulte;
    private String categorie;
    private String imprimante;
    private String duree;
    private String filament;
    /**
     * temp, tempBed and flux are primitives, so they default to 0 and cannot be null. The Double
     * fields are stored as NULL by addPrint when left unset, and Double.parseDouble in DBHandler's
     * reads then throws on that row.
     */
    private int temp;
    private int tempBed;
    private int flux;
    private Double couche;
    private Double vitesse;
    private Double poids;
    private Double prix_kilo;
    private String detail;

    // Constructeur vide
    DBPrint() {
    }

    // Constructeur complet
    DBPrint(int printID, String photo, String date, String titre, Double difficulte, String categorie,
            String imprimante, String duree, String filament, int temp, int tempBed, int flux, Double couche, Double vitesse,
            Double poids, Double prix_kilo, String detail) {
        // The argument order follows the column order of table_prints, the same order in which
        // getPrint reads cursor indexes 0 to 16. Swapping two arguments of the same type, such as
        // date and titre, would still compile but would store the values in the wrong fields.
        this.printID = printID;
        this.photo = photo;
        this.date = date;
        this.titre = titre;
        this.difficulte = difficulte;
        this.categorie = categorie;
        this.imprimante = imprimante;
        this.duree = duree;
        this.filament = filament;
        this.temp = temp;
        this.tempBed = tempBed;
        this.flux = flux;
        this.couche = couche;
        this.vitesse = vitesse;
        this.poids = poids;
        this.prix_kilo = prix_kilo;
        this.detail = detail;
    }

    // SETTERS
    void setPrintID(int printID) {
        this.printID = printID;
    }

    void setPhoto(String photo) {
        this.photo = photo;
    }

    void setDate(String date) {
        this.date = date;
    }

    void setTitre(String titre) {
        this.titre = titre;
    }

    void setDifficulte(Double difficulte) {
        this.difficulte = difficulte;
    }

    void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    void setImprimante(String imprimante) {
        this.imprimante = imprimante;
    }

    void setDuree(String duree) {
        this.duree = duree;
    }

    void setFilament(String filament) {
        this.filament = filament;
    }

    void setTemp(int temp) {
        this.temp = temp;
    }

    void setTempBed(int tempBed) {
        this.tempBed = tempBed;
    }

    void setFlux(int flux) {
        this.flux = flux;
    }

    void setCouche(Double couche) {
        this.couche = couche;
    }

    void setVitesse(Double vitesse) {
        this.vitesse = vitesse;
    }

    void setPoids(Double poids) {
        this.poids = poids;
    }

    void setPrix_kilo(Double prix_kilo) {
        this.prix_kilo = prix_kilo;
    }

    void setDetail(String detail) {
        this.detail = detail;
    }


    // GETTERS
    int getPrintID() {
        return printID;
    }

    String getPhoto() {
        return photo;
    }

    String getDate() {
        return date;
    }

    String getTitre() {
        return titre;
    }

    Double getDifficulte() {
        return difficulte;
    }

    String getCategorie() {
        return categorie;
    }

    String getImprimante() {
        return imprimante;
    }

    String getDuree() {
        return duree;
    }

    String getFilament() {
        return filament;
    }

    int getTemp() {
        return temp;
    }

    int getTempBed() {
        return tempBed;
    }

    int getFlux() {
        return flux;
    }

    Double getCouche() {
        return couche;
    }

    Double getVitesse() {
        return vitesse;
    }

    Double getPoids() {
        return poids;
    }

    Double getPrix_kilo() {
        return prix_kilo;
    }

    String getDetail() {
        return detail;
    }
}
