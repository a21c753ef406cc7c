/*
 * A mutable survey record, built with the no-argument constructor and filled through setters;
 * ItemListaEncuestas reads it to draw one list row per survey.
 */
package com.raldevan.csa.raldevan;

public class ModeloEncuesta {
    private String idEncuesta;
    private Integer numeroSecuencia;
    private Integer fotos;
    private String fecha;
    private Integer georeferencia;
    /**
     * Coordinates are stored as strings; the list row treats a null value, or both values empty,
     * as having no coordinate.
     */
    private String latitud;
    private String longitud;
    /**
     * finalizar, estado and fotos start as null. The list row unboxes the first two and calls
     * toString on fotos, so all three must be set before the record is shown.
     */
    private Integer finalizar;
    private Integer estado;

    public Integer getNumeroSecuencia() {
        return numeroSecuencia;
    }

    public void setNumeroSecuencia(Integer numeroSecuencia) {
        this.numeroSecuencia = numeroSecuencia;
    }

    public Integer getEstado() {
        return estado;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }


    public ModeloEncuesta(){}

    public String getIdEncuesta() {
        return idEncuesta;
    }

    public void setIdEncuesta(String idEncuesta) {
        this.idEncuesta = idEncuesta;
    }

    public Integer getFotos() {
        return fotos;
    }

    public void setFotos(Integer fotos) {
        this.fotos = fotos;
    }

    public Integer getGeoreferencia() {
        return georeferencia;
    }

    public void setGeoreferencia(Integer georeferencia) {
        this.georeferencia = georeferencia;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public Integer getFinalizar() {
        return finalizar;
    }

    public void setFinalizar(Integer finalizar) {
        this.finalizar = finalizar;
    }
}
