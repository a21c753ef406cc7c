/*
 * An answer record that pairs a survey id, a question id and an option id with the option text,
 * free information and a hint text.
 */
package com.raldevan.csa.raldevan;

public class ModeloRespuesta {
    private String idEncuesta;
    private String idPregunta;
    private Integer idOpcion;
    private String opcion;
    private String informacion;
    private String textoIndicativo;

    public ModeloRespuesta() {
    }

    public String getOpcion(){
        return opcion;
    }

    /**
     * Builds an option holding only its id and text; every other field stays null.
     */
    public ModeloRespuesta(int id, String opcion) {
        this.opcion = opcion;
        this.idOpcion = id;
    }

    /**
     * Returns the option text, so anything that renders this object through toString shows that
     * text. It returns null when no text was set.
     */
    public String toString() {
        return opcion;
    }

    /**
     * Unboxes idOpcion, so it throws NullPointerException when the no-argument constructor was
     * used and setIdOpcion was never called.
     */
    public int getId() {
        return idOpcion;
    }

    public void setOpcion(String opcion) {
        this.opcion = opcion;
    }

    public String getIdPregunta() {
        return idPregunta;
    }

    public void setIdPregunta(String idPregunta) {
        this.idPregunta = idPregunta;
    }

    public String getIdEncuesta() {
        return idEncuesta;
    }

    public void setIdEncuesta(String idEncuesta) {
        this.idEncuesta = idEncuesta;
    }

    public Integer getIdOpcion() {
        return idOpcion;
    }

    public void setIdOpcion(Integer idOpcion) {
        this.idOpcion = idOpcion;
    }

    public String getInformacion() {
        return informacion;
    }

    public void setInformacion(String informacion) {
        this.informacion = informacion;
    }

    public String getTextoIndicativo() {
        return textoIndicativo;
    }

    public void setTextoIndicativo(String textoIndicativo) {
        this.textoIndicativo = textoIndicativo;
    }
}
