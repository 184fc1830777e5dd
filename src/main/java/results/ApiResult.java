/*
 * Abstract result carrying a code, value, status and error. Both factories build an ApiResultImpl
 * with a null first argument, the given value and DEFAULT status. ofWithCallback also passes a
 * ResultError.
 */
package results;

public abstract class ApiResult
{
	public abstract Integer getCode();

	public static ApiResult of(Object value)
	{
		return new ApiResultImpl(null, value, ResultStatus.DEFAULT, null);
	}

	public static ApiResult ofWithCallback(Object value, ResultError callback)
	{
		return new ApiResultImpl(null, value, ResultStatus.DEFAULT, callback);
	}

	public abstract Object getValue();

	public abstract ResultStatus getStatus();

	public abstract ResultError getError();
}
