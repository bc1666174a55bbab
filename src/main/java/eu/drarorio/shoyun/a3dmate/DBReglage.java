/*
 * Plain record of eleven fields (an int ID, three other ints, three Strings and four boxed
 * Doubles), with one package-private getter and setter each; it stores values and computes
 * nothing.
 */
package eu.drarorio.shoyun.a3dmate;

class DBReglage
{
    private int reglageID;
    private String marque;
    private String couleur;
    /**
     * The Double fields are boxed, so they can be null; getters return them as they are, and
     * unboxing a null one in arithmetic throws NullPointerException.
     */
    private Double poids_bobine;
    private Double prix;
    private int temp;
    private int flux;
    private Double prix_kilo;
    private Double rate;
    private String detail;
    private int tempBed;

    /**
     * Leaves the Strings and Doubles null and the ints at 0, so callers that use it must fill each
     * field they need through the setters.
     */
    DBReglage()
    {

    }

    /**
     * Arguments are stored in declaration order with no checks; prix_kilo is kept as passed and is
     * not derived here from prix and poids_bobine.
     */
    DBReglage(int reglageID, String marque, String couleur, Double poids_bobine,
              Double prix, int temp, int flux, Double prix_kilo, Double rate, String detail, int tempBed)
    {
        this.reglageID = reglageID;
        this.marque = marque;
        this.couleur = couleur;
        this.poids_bobine = poids_bobine;
        this.prix = prix;
        this.temp = temp;
        this.flux = flux;
        this.prix_kilo = prix_kilo;
        this.rate = rate;
        this.detail = detail;
        this.tempBed = tempBed;
    }

    void setReglageID(int reglageID) {
        this.reglageID = reglageID;
    }

    void setMarque(String marque) {
        this.marque = marque;
    }

    void setCouleur(String couleur) {
        this.couleur = couleur;
    }

    void setPoidsBobine(Double poids_bobine) {
        this.poids_bobine = poids_bobine;
    }

    void setPrix(Double prix) {
        this.prix = prix;
    }

    void setTemp(int temp) {
        this.temp = temp;
    }

    void setFlux(int flux) {
        this.flux = flux;
    }

    void setPrixKilo(Double prix_kilo) {
        this.prix_kilo = prix_kilo;
    }

    void setRate(Double rate) {
        this.rate = rate;
    }

    void setDetail(String detail) {
        this.detail = detail;
    }

    void setTempBed(int tempBed) {
        this.tempBed = tempBed;
    }

    int getReglageID() {
        return reglageID;
    }

    String getMarque() {
        return marque;
    }

    String getCouleur() {
        return couleur;
    }

    Double getPoidsBobine() {
        return poids_bobine;
    }

    Double getPrix() {
        return prix;
    }

    int getTemp() {
        return temp;
    }

    int getFlux() {
        return flux;
    }

    Double getPrixKilo() {
        return prix_kilo;
    }

    Double getRate() {
        return rate;
    }

    String getDetail() {
        return detail;
    }

    int getTempBed() {
        return tempBed;
    }
}
