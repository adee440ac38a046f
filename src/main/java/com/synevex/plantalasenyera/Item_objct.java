package com.synevex.plantalasenyera;

/**
 * One row of the help tabs and of the map's drawer: title, icon resource id and text.
 */
public class Item_objct
{
	private String titulo;
	private int icono;
	private String text;

	public Item_objct(String titulo, int icono, String text)
	{
		this.titulo = titulo;
		this.icono = icono;
		this.text = text;
	}

	public String getTitulo()
	{
		return titulo;
	}

	public int getIcono()
	{
		return icono;
	}

	public String getText()
	{
		return text;
	}
}
