/*
 * Wraps the image requests into blocking upload and download calls and a delete that does not
 * wait. Upload sends AddImageRequest and returns the new id. Download sends FindImageRequest,
 * decodes the Base64 data and writes it to a new file under the given directory, returning that
 * file's uri.
 */
package bravevex.lonicerabook.request.image;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import bravevex.android.sdk.http.BravevexResponse;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.utils.Base64Utils;
import bravevex.lonicerabook.utils.IOUtils;
import bravevex.lonicerabook.utils.MUUID;

/**
 * 图片相关请求工具
 * 
 * 
 */
public class ImageRequestUtils {

	/**
	 * 上传图片
	 * 
	 * @return 返回上传图片的ID
	 */
	public static String upload(Context context, String imagePath) throws Exception {
		AddImageRequest addRequest = new AddImageRequest(context);
		try {
			addRequest.setImagePath(imagePath);
		} catch (Exception e) {
			throw e;
		}
		// Blocks the calling thread until the response arrives.
		BravevexResponse<String> resp = Transport.sendSync(addRequest);
		if (resp.resultCode == 200) {
			return resp.data;
		} else {
			throw new Exception("upload image error resultCode:" + resp.resultCode);
		}
	}

	/**
	 * 下载图片
	 * 
	 * @return 返回图片uri
	 */
	public static String download(Context context, String imageId, File outDir) throws Exception {
		FindImageRequest findRequest = new FindImageRequest(context);
		findRequest.setId(imageId);
		BravevexResponse<Image> resp = Transport.sendSync(findRequest);
		if (resp.resultCode == 200) {
			byte[] data = Base64Utils.decode(resp.data.data);
			String format = resp.data.format;
			// The file name is a fresh MUUID value with the server-supplied format as its
			// extension.
			File outFile = new File(outDir, MUUID.next() + "." + format);
			// A format that contains path parts such as "../x" would place the file outside
			// outDir, so such a name is refused before anything is written.
			if (!isInsideDir(outDir, outFile)) {
				throw new Exception("download image error format:" + format);
			}
			IOUtils.writeByte(outFile, data);
			return Uri.fromFile(outFile).toString();
		} else {
			throw new Exception("download image error resultCode:" + resp.resultCode);
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. E.g. dir
	 * /data/img and file /data/img/abc.png give the prefix "/data/img/", and the method returns
	 * true.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/img2/x.png from matching the prefix
		// /data/img.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 删除图片
	 */
	public static void delete(Context context, String imageId) {
		DeleteImageRequest request = new DeleteImageRequest(context);
		request.setId(imageId);
		// Uses send rather than sendSync, and no result or error reaches the caller.
		Transport.send(request);
	}

}
