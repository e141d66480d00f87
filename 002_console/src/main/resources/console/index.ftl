<html><head><title>Plugin store</title><link rel="stylesheet" href="${cssUrl!?html}"/></head>
<body>
<h1>Plugin store</h1>
<p><a href="bundles.action">Bundles</a> | <a href="shell.action">Shell</a></p>
<#if message??><pre>${message?html}</pre></#if>
<table border="1">
<tr><th>Name</th><th>Version</th><th>Status</th><th></th></tr>
<#attempt>
<#list plugins as p>
<tr><td>${p.NAME!?html}</td><td>${p.VERSION!?html}</td><td>${p.STATUS!?html}</td>
<td><#if (p.INSTALL!"") != "0"><a href="install.action?jarUrl=${p.JARURL!?url('UTF-8')}">install</a></#if></td></tr>
</#list>
<#recover>
<tr><td colspan="4">The plugin store at ${osgiServer!?html} can not be reached.</td></tr>
</#attempt>
</table>
</body></html>
