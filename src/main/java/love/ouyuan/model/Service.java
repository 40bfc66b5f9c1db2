/*
 * Adds nothing to Product; a Service carries only inherited state.
 */
package love.ouyuan.model;

public class Service extends Product
{
}
