// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils.http;

/** The answer of a successful request, given to RequestCallBack.onSuccess. */
public class ResponseInfo<T> {
}
