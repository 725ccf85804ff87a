/*
 * Pins down URLAnalysis parsing. A value is everything after the first =, and a repeated key keeps
 * its last value. A key with an empty value or no = gives "". Parsing an empty string drops the
 * results of the earlier parse.
 */
package com.tencent.tmgp.xztx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URLAnalysisTest {

	@Test
	public void valueIsAllAfterFirstEquals() {
		URLAnalysis analysis = new URLAnalysis();
		analysis.analysis("http://h5.example/pay?remark=a=b&orderid=x==&orderid=y=");
		assertEquals("a=b", analysis.getParam("remark"));
		assertEquals("y=", analysis.getParam("orderid"));
	}

	@Test
	public void missingValuesAndEmptyMessage() {
		URLAnalysis analysis = new URLAnalysis();
		analysis.analysis("userid=&=&roleid");
		assertEquals("", analysis.getParam("userid"));
		assertEquals("", analysis.getParam("roleid"));
		analysis.analysis("");
		assertNull(analysis.getParam("userid"));
	}
}
