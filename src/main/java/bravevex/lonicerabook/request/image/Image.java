/*
 * Plain holder for one image as Base64 text plus its file format.
 */
package bravevex.lonicerabook.request.image;

/**
 * 图片
 * 
 * 
 */
public class Image {

	public String data;

	public String format;
	
}
