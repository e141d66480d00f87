<html><head><title>Bundles</title></head>
<body>
<h1>Bundles</h1>
<p><a href="index.action">Plugin store</a> | <a href="shell.action">Shell</a> | <a href="sqlInstall.action">SQL install</a></p>
<#if pluginfo??><pre>${id!?html}: ${pluginfo.status!?html}</pre></#if>
<#if message??><pre>${message?html}</pre></#if>
<table border="1">
<tr><th>Id</th><th>Symbolic name</th><th>Version</th><th>Status</th><th>Last modified</th><th>Actions</th></tr>
<#list bundles as b>
<tr><td>${b.bundleId?c}</td><td>${b.symbolicName?html}</td><td>${b.version?html}</td>
<td>${action.loadPluginfo(b).status!?html}</td><td>${action.getLastModified(b)!}</td>
<td><#if !action.isSystemPlugin(b)><#list ["start", "stop", "update", "uninstall", "restart"] as act><a href="bundle-${act}.action?id=${b.symbolicName?url('UTF-8')}">${act}</a> </#list></#if></td></tr>
</#list>
</table>
<#if action.canUpload()>
<h2>Upload a plugin</h2>
<form action="upload.action" method="post" enctype="multipart/form-data">
<input type="hidden" name="bundlePath" value="/WEB-INF/classes/bundles/2"/>
<input type="file" name="file"/> <input type="submit" value="Upload"/>
</form>
</#if>
</body></html>
