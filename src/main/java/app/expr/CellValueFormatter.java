package app.expr;

import model.PrintContext;

import app.data.DataComponent;
import app.data.ReportBand;

/**
 *    텍스트 값 후처리 리 
 */
/** 
 *   1.  텍스트 값 문자열에서 숫자로 변경하는 후처리  
 */

public class CellValueFormatter
{
	/**
	 * Only MDC, SDC and TABLE containers give a value; any other type gives an empty string.
	 * context.container must not be null.
	 */
	private static String getCellValue(PrintContext context)
	{
		String result = "";

		if ((context.container.getType().equals("MDC"))
				|| context.container.getType().equals("SDC"))
			result = ((DataComponent) context.container).getBandValue(context);
		else if (context.container.getType().equals("TABLE")) // 테이블 타입
			result = ((ReportBand) context.container).getBandValue(context);

		return result;
	}

	/**
	 * 1. 정수로 표현 가능한 숫자 문자열을 정수 문자열로 변환
	 * @param source
	 */
	private static String toIntegerString(String source)
	{
		try
		{
			double d = Double.valueOf(source).doubleValue();

			// A whole number loses its fraction: "12.0" becomes "12", but "12.5" stays the same.
			// Text that is not a number comes back unchanged after the message is printed. A value
			// too large for int stays unchanged, because the clamped cast leaves a nonzero
			// difference.
			if ((d - (int) Double.valueOf(source).doubleValue()) == 0.0d)
				source = Integer.toString((int) Double.valueOf(source).doubleValue());
		}
		catch (Exception e)
		{
			System.out.println("Exception : NumberFormat");
		}
		return source;
	}
	// 2. 문자열로 변환된 숫자 출력
	public static final String getPageNumber(PrintContext context)
	{
		return Integer.toString(context.pageNumber);
	}

	public static final String getFormattedValue(PrintContext context)
	{
		return toIntegerString(getCellValue(context));
	}

	public static final String getPageCount(PrintContext context)
	{
		return Integer.toString(context.pageCount);
	}
	
}
