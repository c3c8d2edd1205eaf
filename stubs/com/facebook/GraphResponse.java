// Stand-in for the Facebook SDK: the response that comes with a Graph request's result.
package com.facebook;

public class GraphResponse
{
}
