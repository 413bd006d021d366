/*
 * Reads and writes text, raw bytes and bitmaps in the app's private files directory and under the
 * external storage root, reports whether external storage is mounted, and prepares photos for the
 * image and avatar caches. Instance methods rely on the Context and root path captured by the
 * constructor, while the static image methods take absolute paths or folders obtained from
 * CommonCache. An image save runs source file, then a decode that is downsampled through cutBitmap
 * when the file is larger than MAX_HEAP_SIZE, then rotation by the EXIF orientation and shrinking
 * to the standard bounds, then JPEG output through writeBitmapToExternalStorage. The read and
 * write helpers catch I/O failures, log them through Debug, and signal them with false, null or an
 * empty string instead of throwing.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;

import com.melnetia.smallDvr.http.app.Debug;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Storage {
	private Context context;
	private String externalStorageRoot;
	/**
	 * Compared with the source file's length on disk, in bytes (512000), not with the decoded
	 * pixel size; larger files are decoded with downsampling through cutBitmap.
	 */
	public static final long MAX_HEAP_SIZE = 500 * 1024;
    /**
     * Quality values for Bitmap.compress, on its 0 to 100 scale; the PNG writer also passes the
     * high value, which the lossless PNG format ignores.
     */
    public static final int IMAGE_HIGH_QUALITY = 100;
    public static final int IMAGE_QUALITY = 75;
    // 图片缩放的标准尺寸
    public static int mStandarWidth = 1400;
    /**
     * Public, static and not final, so a change here alters the bounds for every later call to
     * cutBitmap, writeMedSmBitmap2ExternalStorge and writeMBitmapToExternalStorge.
     */
    public static int mStandarHeight = 1400;

    /**
     * Smaller bounds used for thumbnails in writeMedSmBitmap2ExternalStorge and for avatars.
     */
    public static int sStandardWidth = 600;
    public static int sStandarHeight = 600;
    
    private static final String TAG = "Storage";

	public Storage(Context context){
        this.context = context;
        // The root keeps a trailing separator, so createExternalFile can append the folder name
        // directly.
        externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
	
	//获取存储SD卡的根目录路径
	public String getExternalStorageRoot() {
		return externalStorageRoot;
	}
	
	//创建私有存储文件
	public File createIntenalFile(String fileName){
		// Builds only the File object; nothing is created on disk until a writer opens it.
		File internalFolder = context.getFilesDir();
		return new File(internalFolder, fileName);
	}
	
	//向私有存储文件写文本数据
	public boolean writeTextToInternalFile(String fileName, String text){
		boolean res = false;
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing content rather than appending; the text is
            // encoded with the platform default charset, and a null text throws inside the try and
            // yields false.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(text.getBytes());
            fos.flush();
            fos.close();
            res = true;
        } catch (Exception e) {
            // The close on the success path is skipped when write or flush throws, so the stream
            // is closed again here.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    Debug.e( "Storage", e1.toString());
                }
            }
            res = false;
        }
        return res;
	}
	
	//向私有存储文件写图片数据
	public boolean writeBitMapToInternalFile(String fileName, Bitmap bitmap){
		boolean res = false;
		File file = createIntenalFile(fileName);
		try {
            FileOutputStream fos = new FileOutputStream(file);
            // The PNG output is written into the files directory at full size; a null bitmap
            // throws a NullPointerException, which the IOException handler does not catch.
            bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_HIGH_QUALITY, fos);
            fos.flush();
            fos.close();
			return true;
		} catch (IOException e) {
            Debug.e( "Storage", e.toString());
		}
		return res;
	}
	
	//向私有存储文件写字节数据（图片，视频）
	public boolean writeBytesToInternalFile(String fileName, byte[] bytes){
		boolean res = false;
		File file = createIntenalFile(fileName);
		try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            fos.close();
			return true;
		} catch (IOException e) {
            Debug.e( "Storage", e.toString());
		}
		return res;
	}
	
	//从私有存储文件中读取文本数据
	public String readTextFromInternalFile(String fileName){
		// A missing file makes openFileInput throw, which is caught, so an absent file and an
		// empty file both come back as "".
		String res = "";
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            // The whole content is decoded once with the platform default charset.
            res = baos.toString();
            fis.close();
        } catch (Exception e) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    Debug.i( "Storage", e1.toString());

                }
            }
            Debug.i( "Storage", e.toString());
        }
        return res;
	}
	
	// 从私有存储文件中读取图片数据
	public Bitmap readBitmapFromInternalFile(String fileName) {
		Bitmap bitmap = null;
		File internalFolder = context.getFilesDir();
		File file = new File(internalFolder, fileName);
		// A missing file gives null without a decode attempt; decodeFile also returns null for
		// data it cannot decode.
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return bitmap;
	}
	
	//从私有存储文件中读取字节数据（图片，视频）
	public byte[] readBytesFromInternalFile(String fileName) {
		// Stays null when the file is missing, because FileNotFoundException is an IOException and
		// is caught below.
		byte[] res = null;
		File internalFolder = context.getFilesDir();
		File file = new File(internalFolder, fileName);
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
			bis.close();
			res = baos.toByteArray();
		} catch (IOException e) {
            Debug.e( "Storage", e.toString());
		}
		return res;
	}
	
	//判断SD卡是否存在
	public boolean isExternalStorageExist() {
        // Only the mounted states count as present.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
	
	//判断SD卡是否可读
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
        // Both the read-write and the read-only mounted states yield true here.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
	
	//判断SD卡是否可写
	public static boolean isExternalStorageWriteable() {
		String state = Environment.getExternalStorageState();
        // Only the read-write mounted state counts, so a read-only card reports false here while
        // the two checks above report true.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
	
	//创建SD卡存储文件
	public File createExternalFile(String folder, String fileName){
		// The folder is not created; for folder "dvr" and name "a.txt" the path is the root
		// followed by "dvr/a.txt", and writers fail with an IOException when "dvr" does not exist.
		return new File(externalStorageRoot + folder + File.separator + fileName);
	}
	
	//向SD卡存储文件写文本数据
	public boolean writeTextToExternalStorage(String folder, String fileName, String text){
		boolean res = false;
		File file = createExternalFile(folder, fileName);
		try {
            // FileWriter truncates an existing file and encodes with the platform default charset.
            FileWriter writer = new FileWriter(file);
			writer.write(text);
			writer.flush();
			writer.close();
			return true;
		} catch (IOException e) {
            Debug.e( "Storage", e.toString());
		}
		return res;
	}
	
	//向SD卡存储文件写字节数据（图片，视频）
	public boolean writeBytesToExternalStorage(String folder, String fileName, byte[] bytes){
		boolean res = false;
		File file = createExternalFile(folder, fileName);
		try {
            FileOutputStream fos = new FileOutputStream(file);
            // The inner finally closes the stream even when write fails, and that exception still
            // reaches the outer catch, so the result is false.
            try {
                fos.write(bytes);
                fos.flush();
            } finally {
                fos.close();
            }
			return true;
		} catch (IOException e) {
            Debug.e( "Storage", e.toString());
		}
		return res;
	}
	
	//从SD卡存储文件读取文本数据
	public String readTextFromExternalFile(String folder, String fileName) {
		String res = "";
        File file = createExternalFile(folder, fileName);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            // Decodes the whole content with the platform default charset; a missing file yields
            // "".
            res = baos.toString();
            fis.close();
        } catch (Exception e) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    Debug.i( "Storage", e1.toString());
                }
            }
            Debug.i( "Storage", e.toString());
        }
        return res;
	}

    //圆角处理
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		// 保存圆角
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// The ARGB_8888 output has an alpha channel, so the clipped corners can stay transparent;
		// the input bitmap is left untouched and is not recycled.
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		// 圆角的幅度
		float roundPX = 7;
		paint.setAntiAlias(true);
		// 先将整个矩阵画为透明
		canvas.drawARGB(0, 0, 0, 0);
		// 画圆角矩形
		paint.setColor(0xff424242);
		// Only this shape's alpha matters; it marks the pixels the SRC_IN draw below may keep,
		// with the 7 pixel radius applied in both directions.
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
		
		// 再设置取相交部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect is used as source and destination, so the bitmap is copied without
		// scaling, and SRC_IN keeps its pixels only where the rounded rectangle was drawn.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

    //从SD卡存储文件读取图片数据
	public Bitmap readBitmapFromExternalFile(String folder, String fileName) {
		Bitmap bitmap = null;
		File file = createExternalFile(folder, fileName);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return bitmap;
	}

	//从SD卡存储文件读取字节数据（图片，视频）
	public byte[] readBytesFromExternalFile(String folder, String fileName) {
		// Returns null when the file is missing or unreadable; the finally closes the buffered
		// stream and the underlying file stream even if a read fails.
		byte[] res = null;
		File file = createExternalFile(folder, fileName);
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int count = 0;
			try {
				while ((count = bis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
				}
			} finally {
				bis.close();
			}
			res = baos.toByteArray();
		} catch (IOException e) {
            Debug.e( "Storage", e.toString());
		}
		return res;
	}
	
	//从私有存储获取文件列表
	public List<File> getFileListFromInternalStorage(){
		List<File> list = new ArrayList<File>();
		String[] files = context.fileList();
		for (int i = 0; i < files.length; i++) {
			// Each File holds only the bare name that fileList returns, so a caller needing the
			// real location must resolve it against getFilesDir.
			list.add(new File(files[i]));
		}
		return list;
	}
	
	//从SD卡存储文件获取文件列表
	public List<File> getFileListFromExternalStorage(String folder) {
		List<File> list = new ArrayList<File>();
        // The root already ends in a separator, so this path has a doubled separator before the
        // folder; listFiles returns null for a missing or non-directory path, which the loop guard
        // turns into an empty list.
        File file = new File(externalStorageRoot + File.separator + folder);
		File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            list.add(files[i]);
        }
		return list;
	}

    /**
     * Always writes JPEG, whatever the file's extension; with a null bitmap the file is still
     * created or truncated to zero length and the method returns true.
     */
    public static boolean writeBitmapToExternalStorage( File file, Bitmap bitmap, int mQuality){
        boolean res = false;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, fos);
                }
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            Debug.e( "Storage", e.toString());
        }
        return res;
    }


    /**
     * Writes two copies of a photo under the image cache folder: one shrunk toward 1400 pixels at
     * quality 75, and one shrunk from that copy toward 600 pixels at quality 100 in the
     * "thumbnail" subfolder. True only when both writes succeed.
     */
    public static boolean writeMedSmBitmap2ExternalStorge(String filePath, String fileName, int density){
        File imageFolder = CommonCache.getImageFolder();
        File file = new File(imageFolder.getAbsoluteFile()+File.separator+fileName);
        File _file = new File(filePath);
        Bitmap bitmap = null;
        boolean res = false;
        Bitmap smallMapmap = null;
        try{
            if(_file.exists() && _file.length()>0){//跳过不存在或为空的文件

                // The threshold is on file size, so a small but highly compressed JPEG with large
                // dimensions is decoded in full here.
                if (_file.length() > MAX_HEAP_SIZE) {
                    bitmap = cutBitmap(filePath, density);
                } else {
                    bitmap = BitmapFactory.decodeFile(filePath);
                }
                if(bitmap == null){
                    return res;
                }

                ExifInterface exifInterface;
                boolean bSaveFile;
                exifInterface = new ExifInterface(filePath);
                // Only the three plain rotation values are mapped; flipped or transposed
                // orientations fall through with degree 0.
                int oringtation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                int degree = 0;
                if (oringtation == ExifInterface.ORIENTATION_ROTATE_90){
                    degree = 90;
                }
                else if (oringtation == ExifInterface.ORIENTATION_ROTATE_180){
                    degree = 180;
                }else if (oringtation == ExifInterface.ORIENTATION_ROTATE_270){
                    degree = 270;
                }
                int mWidth = bitmap.getWidth();
                int mHeight = bitmap.getHeight();
                int mRatio;
                // Ratios are whole numbers rounded up, so a 3000 by 2000 bitmap gives ceil(2.14)=3
                // and ceil(1.43)=2, takes 3, and is saved at 1000 by 667; a 1500 pixel width
                // already gives 2 and halves the image to 750.
                float wRatio =(float) Math.ceil(mWidth /(float)mStandarWidth);
                float hRatio =(float) Math.ceil(mHeight /(float)mStandarHeight);
                if(wRatio > 1 || hRatio > 1){
                    if(wRatio > hRatio){
                        mRatio  =  (int)wRatio;
                    }else{
                        mRatio = (int)hRatio;
                    }
                }else{
                    mRatio = 1;
                }
                Matrix matrix = new Matrix();
                // createBitmap sizes its output from the transformed bounds, so a 90 or 270 degree
                // rotation swaps width and height, which is why both are read again from the
                // scaled copy below.
                matrix.postRotate(degree);
                matrix.postScale(1f/mRatio,1f/mRatio);
                smallMapmap = Bitmap.createBitmap(bitmap,0,0,mWidth,mHeight,matrix,true);
                // 只回收最近生成的图片
                bitmap = smallMapmap;
                mWidth = smallMapmap.getWidth();
                mHeight = smallMapmap.getHeight();
                bSaveFile = writeBitmapToExternalStorage(file, smallMapmap, Storage.IMAGE_QUALITY);

                if(bSaveFile){
                    // mkdir creates only this one level and its result is not checked; if the
                    // folder is still missing, the thumbnail write fails and the method returns
                    // false.
                    File thumbnailFolder = new File(imageFolder.getAbsolutePath()+ File.separator + "thumbnail");
                    if(!thumbnailFolder.exists()){
                        thumbnailFolder.mkdir();
                    }
                    File sFile = new File(thumbnailFolder.getAbsoluteFile()+File.separator+fileName);
                    // Computed from the already scaled copy: 1000 by 667 gives ceil(1.67)=2 and
                    // ceil(1.11)=2, so the thumbnail is about 500 by 333.
                    wRatio =(float) Math.ceil(mWidth /(float)sStandardWidth);
                    hRatio =(float) Math.ceil(mHeight /(float)sStandarHeight);
                    if(wRatio > 1 || hRatio > 1){
                        if(wRatio > hRatio){
                            mRatio  =  (int)wRatio;
                        }else{
                            mRatio = (int)hRatio;
                        }
                    }else{
                        mRatio = 1;
                    }

                    matrix = new Matrix();
                    matrix.postScale(1f/mRatio,1f/mRatio);
                    bitmap = Bitmap.createBitmap(smallMapmap,0,0,mWidth,mHeight,matrix,true);
                    bSaveFile = writeBitmapToExternalStorage(sFile, bitmap, IMAGE_HIGH_QUALITY);

                    if(bSaveFile){
                        res = true;
                    }
                }
            }
        }catch (IOException e){
            // OutOfMemoryError is caught alongside I/O errors, so a failed decode or scale also
            // ends in false rather than crashing.
            Debug.i("AlertDialogMenu", "IOException e=" + e);
        } catch (OutOfMemoryError oom) {
            Debug.i("AlertDialogMenu", "OutOfMemoryError oom=" + oom);
        }finally {
            if (bitmap != null){
                bitmap.recycle();
            }
        }

        return res;
    }
    /**
     * Saves into rootPath at quality 75 within the 1400 pixel bounds.
     */
    public static boolean writeMBitmapToExternalStorge(String sourcePath, String rootPath,
                                                String fileName, int density) {
        return writeImageToExternalStorge(sourcePath, rootPath, fileName, density, Storage.IMAGE_QUALITY
                , mStandarWidth, mStandarHeight);
    }

    public static boolean writeAvatarToExternalStorge(String sourcePath,
                                               String fileName, int density) {
        // A null avatar folder from CommonCache yields false without reading the source.
        File avater = CommonCache.getAvatarFolder();
        if (avater != null) {
            return writeImageToExternalStorge(sourcePath, avater
                    .getAbsolutePath(), fileName, density, IMAGE_HIGH_QUALITY,
                    sStandardWidth, sStandarHeight);
        }else{
            return false;
        }
    }
    /**
     * 存储成不同的图片大小
     * @param root 缓存路径的根目录
     */
    public static boolean writeImageToExternalStorge(String sourcePath, String root,
                                               String fileName, int density, int imageQuality,
                                               int mWidth, int mHeigth) {
        // Unlike writeMedSmBitmap2ExternalStorge, the ratio is an exact float, so the longer side
        // lands exactly on the bound: 3000 by 2000 with 1400 bounds gives 2.14 and 1.43, scales by
        // 1/2.14 and saves 1400 by 933.
        Bitmap bitmap = null;
        boolean res = false;
        Bitmap smallMapmap = null;
        try {
            File _file = new File(sourcePath);
            if(_file.exists() && _file.length()>0){//跳过不存在或为空的文件
                if (_file.length() > MAX_HEAP_SIZE) {
                    bitmap = cutBitmap(sourcePath, density);
                } else {
                    bitmap = BitmapFactory.decodeFile(sourcePath);
                }
            }

            // Null here covers a missing or empty source as well as a decode that failed or ran
            // out of memory inside cutBitmap.
            if(bitmap == null){
                return res;
            }
            ExifInterface exifInterface;
            boolean bSaveFile;

            exifInterface = new ExifInterface(sourcePath);
            int oringtation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            if (oringtation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (oringtation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (oringtation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            float mRatio;
            // The ratios use the unrotated dimensions, so with a 90 degree turn the width bound
            // applies to what becomes the height; the equal square bounds passed by both callers
            // make that harmless.
            float wRatio = (float) bWidth / mWidth;
            float hRatio = (float) bHeight / mHeigth;
            Debug.i(TAG, "wRatio = " + wRatio + " , hRatio = " + hRatio
                    +" ,width="+bWidth+" ,height="+bHeight);
            if (wRatio > 1 || hRatio > 1) {
                if (wRatio > hRatio) {
                    mRatio = wRatio;
                } else {
                    mRatio = hRatio;
                }
            } else {
                mRatio = 1;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            matrix.postScale(1f / mRatio, 1f / mRatio);
            smallMapmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
            // 只回收最近生成的图片
            bitmap = smallMapmap;

            // The root folder is not created here; when it is missing, the JPEG write fails and
            // the result is false.
            File file = new File(root + File.separator + fileName);
            Debug.i(TAG,"Save File="+file.getAbsolutePath());
            //每张图片按照固定要求，进行压缩
            bSaveFile = writeBitmapToExternalStorage(file, smallMapmap, imageQuality);

            if (bSaveFile) {
                res =  true;
            }
        } catch (IOException e) {
            Debug.i(TAG, "IOException e=" + e);
        } catch (OutOfMemoryError oom) {
            Debug.i(TAG, "OutOfMemoryError oom=" + oom);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return res;
    }

    /**
     * 生成缩放后的bitmap
     */
    private static Bitmap cutBitmap(String path, int density) {
        // Runs two decodes: the first fills only outWidth and outHeight without allocating pixels,
        // and the second decodes with the chosen sample size.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int mRatio;
            int width = options.outWidth;
            int height = options.outHeight;
            // Rounded up, then any ratio of 6 or more jumps to 8; an 8000 pixel width gives
            // ceil(5.71)=6, which becomes 8. BitmapFactory rounds other sample sizes down to a
            // power of two, so 3 decodes as 2 and 5 as 4.
            int wRatio = (int) Math.ceil((float) width / mStandarWidth);
            int hRatio = (int) Math.ceil((float) height / mStandarHeight);
            Debug.i("Storage", "wmRatio1 = " + wRatio + " , hmRatio1 = " + hRatio);
            if (wRatio > 1 || hRatio > 1) {
                if (wRatio > hRatio) {
                    mRatio = wRatio;
                    mRatio = mRatio >= 6 ? 8 : mRatio;
                } else {
                    mRatio = hRatio;
                    mRatio = mRatio >= 6 ? 8 : mRatio;
                }
                options.inSampleSize = mRatio;
            }
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            // All three densities are equal, so the decoder applies no density scaling and only
            // inSampleSize changes the size.
            options.inDensity = density;
            options.inScreenDensity = density;
            options.inTargetDensity = density;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError oom) {
            Debug.i("AlertDialogMenu", "OutOfMemoryError oom=" + oom);
        }
        return bitmap;
    }

    /**
     * 根据给定比例进行图片的缩放
     *
     * @param bitmap 图片资源
     * @param ratio  缩放比例
     * @return 缩放后的图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        // The input bitmap is recycled in every case once it is non-null, so callers must not use
        // it afterwards; the result is null for null input or when memory runs out.
        Bitmap bitmap1 = null;
        if (bitmap != null) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } catch (OutOfMemoryError oom) {
                Debug.i("AlertDialogMenu", "OutOfMemoryError oom=" + oom);
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        return bitmap1;
    }

    /**
     * 根据url拼接的名称进行md5加密获取该文件的名称
     *
     * @param url 网络图片地址
     * @return 文件名称
     */
    public static String getFileName(String url) {
        // nameUUIDFromBytes gives a name-based UUID from an MD5 hash of the URL's default-charset
        // bytes, so the same URL always maps to the same 32 hex character name once the hyphens
        // are removed; a null URL throws.
        UUID uuid = UUID.nameUUIDFromBytes(url.getBytes());
        return uuid.toString().replaceAll("-", "");
    }
}
