/*
 * Holds one eFriendCircleStatus value, set at construction and replaceable through setmType.
 */
package com.campus.publish;

public class PublishNotice {
		
		public enum eFriendCircleStatus{downStart, downSuccess, downFailure, updateSuccess}
		
		private eFriendCircleStatus mType;
		
		public PublishNotice(eFriendCircleStatus type){
			mType = type;
		}
		
		public eFriendCircleStatus getmType() {
			return mType;
		}
		public void setmType(eFriendCircleStatus mType) {
			this.mType = mType;
		}
		
	
}
