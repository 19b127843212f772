/*
 * Mutable width and height pair that can be summed in place and compared by value.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

public class QSize {
	
	public int mWidth;
	public int mHeight;
	
	public QSize(){
		mWidth = 0;
		mHeight = 0;
	}

	public QSize(int width, int height){
		this.mWidth = width;
		this.mHeight = height;
	}
	
	/**
	 * A null size leaves this one unchanged.
	 */
	public void add(QSize size){
		if(size != null){
			this.mWidth += size.mWidth;
			this.mHeight += size.mHeight;
		}
	}
	
	public void add(short width, short height){
		this.mWidth += width;
		this.mHeight += height;
	}
	
	@Override
	public boolean equals(Object o) {   
        boolean retFlag = false;   
        if (o != null) {
        	QSize qsize = (QSize) o;   
        	retFlag = (qsize.mHeight == this.mHeight) && (qsize.mWidth == this.mWidth);
        }   
        return retFlag;
    }

	@Override
	public int hashCode() {
		// A size of 4 by 5 gives 31*4+5 = 129.
		return 31 * mWidth + mHeight;
	}
}
