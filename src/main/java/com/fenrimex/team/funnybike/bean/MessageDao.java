package com.fenrimex.team.funnybike.bean;

/**
 * List envelope of messages.
 */
public class MessageDao extends BaseList<MessageDao.Message> {

	// {"code":0,
	// "msg":"OK",
	// "data":[
	// {
	// "id":"23",*
	// "type":"1", ??
	// "title":"中国平安",*
	// "content":"通宵营业",
	// "url":"https://www.baidu.com",*
	// "image":"http://ddd",*
	// "created_at":"2016-05-17",*
	// "updated_at":"2016-05-17"},
	// {
	// "id":"6",*
	// "type":"1",
	// "title":"中国平安",*
	// "content":"通宵营业",
	// "created_at":"2016-05-17",
	// "updated_at":"2016-05-17"}
	// ],
	// "bill_id":"20160518181659-scQOPQ1p-Avy4LvUA"}

	public class Message {
		/**
		 * Some sample entries lack url and image, so those fields may be null.
		 */
		public String id;
		public String title;
		public String content;
		public String url;
		public String image;
		public String created_at;
	}

}
